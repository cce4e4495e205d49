/* Stand-in for the map SDK's VoicePackage: a voice offered by VoiceCatalog for download, written
   from the app's callers. */
package com.here.android.mpa.guidance;

public class VoicePackage {

    private final long id;
    private final String localizedLanguage;
    private final Gender gender;
    private final long downloadSize;

    VoicePackage(long id, String localizedLanguage, Gender gender, long downloadSize) {
        this.id = id;
        this.localizedLanguage = localizedLanguage;
        this.gender = gender;
        this.downloadSize = downloadSize;
    }

    public long getId() {
        return id;
    }

    public String getLocalizedLanguage() {
        return localizedLanguage;
    }

    public Gender getGender() {
        return gender;
    }

    /** Megabytes. */
    public long getDownloadSize() {
        return downloadSize;
    }

    public enum Gender {
        MALE,
        FEMALE
    }
}
