/*
 * Orders voice packages by localized language name, ignoring case, and uses download size as the
 * tie-breaker. The comparator holds no state, so the single INSTANCE can be shared.
 */
package app.ui;

import com.here.android.mpa.guidance.VoicePackage;

import java.util.Comparator;

public class VoicePackageComparator implements Comparator<VoicePackage> {
    public static final VoicePackageComparator INSTANCE = new VoicePackageComparator();

    @Override
    public int compare(VoicePackage vp1, VoicePackage vp2) {
        String s1 = vp1.getLocalizedLanguage();
        String s2 = vp2.getLocalizedLanguage();

        // Size is compared only when names are equal ignoring case; otherwise the compare is
        // case-insensitive.
        if (s1.compareToIgnoreCase(s2) == 0) {
            long s1Size = vp1.getDownloadSize();
            long s2Size = vp2.getDownloadSize();

            // For "English" and "english" with sizes 20 and 10, this returns 1, so the smaller
            // package sorts first.
            if (s1Size > s2Size) {
                return 1;
            } else if (s1Size < s2Size) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return s1.compareToIgnoreCase(s2);
        }
    }
}
