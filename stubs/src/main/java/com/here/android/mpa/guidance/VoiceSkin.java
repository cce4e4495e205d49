/* Stand-in for the map SDK's VoiceSkin: a voice installed on the device, written from the app's
   callers. Gender is "m", "f" or "m/f"; the language "none" marks the voice without speech. */
package com.here.android.mpa.guidance;

public class VoiceSkin {

    private final long id;
    private final String language;
    private final String gender;

    VoiceSkin(long id, String language, String gender) {
        this.id = id;
        this.language = language;
        this.gender = gender;
    }

    public long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getGender() {
        return gender;
    }

    @Override
    public String toString() {
        return "VoiceSkin(" + id + ", " + language + ", " + gender + ")";
    }
}
