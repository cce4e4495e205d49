/* Stand-in for the map SDK's VoiceGuidanceOptions: the voice NavigationManager speaks with,
   written from the app's callers. */
package com.here.android.mpa.guidance;

public class VoiceGuidanceOptions {

    private VoiceSkin voiceSkin;

    VoiceGuidanceOptions() {
    }

    public VoiceSkin getVoiceSkin() {
        return voiceSkin;
    }

    public void setVoiceSkin(VoiceSkin voiceSkin) {
        this.voiceSkin = voiceSkin;
    }
}
