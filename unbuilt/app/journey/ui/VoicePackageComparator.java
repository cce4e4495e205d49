/*
 * A single shared Comparator over voice packages, reached through INSTANCE; the private
 * constructor prevents any other instance.
 */
package app.journey.ui;

import com.here.android.mpa.guidance.VoicePackage;

import java.util.Comparator;

public final class VoicePackageComparator implements Comparator<VoicePackage> {
    public static final VoicePackageComparator INSTANCE = new VoicePackageComparator();

    private VoicePackageComparator() {}

    @Override public final int compare(VoicePackage language1, VoicePackage language2) {
        return 0;
    }
}
