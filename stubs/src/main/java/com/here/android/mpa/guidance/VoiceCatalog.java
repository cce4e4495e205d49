/* Stand-in for the map SDK's VoiceCatalog: the voices that can be downloaded and those installed,
   written from the app's callers. The catalogue is a small built-in list; it is "downloaded" on
   request, and downloading a voice runs a short simulated transfer with progress events (0 to
   100 in steps of 10, 100 ms apart) before the voice is installed. Callbacks run on the main
   thread. English (US) and the speechless voice ("none") are installed from the start. */
package com.here.android.mpa.guidance;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoiceCatalog {

    private static final long STEP_MILLIS = 100;
    /** The speechless voice is always installed and is not in the catalogue. */
    private static final long SILENT_VOICE_ID = 1000;

    private static VoiceCatalog instance;

    private final List<VoicePackage> packages = Arrays.asList(
            new VoicePackage(1, "English (US)", VoicePackage.Gender.FEMALE, 10),
            new VoicePackage(2, "English (UK)", VoicePackage.Gender.MALE, 11),
            new VoicePackage(3, "Hindi", VoicePackage.Gender.FEMALE, 12),
            new VoicePackage(4, "Telugu", VoicePackage.Gender.FEMALE, 9),
            new VoicePackage(5, "Tamil", VoicePackage.Gender.MALE, 9),
            new VoicePackage(6, "French", VoicePackage.Gender.FEMALE, 14),
            new VoicePackage(7, "German", VoicePackage.Gender.MALE, 13),
            new VoicePackage(8, "Spanish", VoicePackage.Gender.FEMALE, 12));
    private final List<VoiceSkin> localSkins = new ArrayList<>();
    private boolean catalogDownloaded;
    private OnProgressListener progressListener;
    /** One handler for all posts, so that cancel can remove a pending step. */
    private Handler handler;

    /** The download in progress, if any. */
    private Runnable pendingStep;
    private OnDownloadDoneListener pendingListener;

    private VoiceCatalog() {
        localSkins.add(skinOf(packages.get(0)));
        localSkins.add(new VoiceSkin(SILENT_VOICE_ID, "none", "m/f"));
    }

    public static synchronized VoiceCatalog getInstance() {
        if (instance == null) {
            instance = new VoiceCatalog();
        }
        return instance;
    }

    /** Fetches the catalogue; listener hears Error.NONE, after which getCatalogList is filled. */
    public boolean downloadCatalog(final OnDownloadDoneListener listener) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                catalogDownloaded = true;
                if (listener != null) listener.onDownloadDone(Error.NONE);
            }
        });
        return true;
    }

    /** Empty until downloadCatalog has completed. */
    public List<VoicePackage> getCatalogList() {
        return catalogDownloaded ? new ArrayList<>(packages) : new ArrayList<VoicePackage>();
    }

    public void setOnProgressEventListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Installs the catalogue's voice id. False, with no callback, when the catalogue has not been
     * downloaded, the id is not in it, or another download is running.
     */
    public boolean downloadVoice(long id, final OnDownloadDoneListener listener) {
        final VoicePackage voicePackage = findPackage(id);
        if (!catalogDownloaded || voicePackage == null || pendingStep != null) return false;
        pendingListener = listener;
        pendingStep = new Runnable() {
            int percent = 0;

            @Override
            public void run() {
                if (progressListener != null) progressListener.onProgressEvent(percent);
                if (percent < 100) {
                    percent += 10;
                    handler().postDelayed(this, STEP_MILLIS);
                    return;
                }
                pendingStep = null;
                pendingListener = null;
                if (!isLocalVoiceSkin(voicePackage.getId())) localSkins.add(skinOf(voicePackage));
                if (listener != null) listener.onDownloadDone(Error.NONE);
            }
        };
        handler().post(pendingStep);
        return true;
    }

    /** Stops a running voice download; its listener hears Error.CANCELLED. */
    public void cancel() {
        if (pendingStep == null) return;
        handler().removeCallbacks(pendingStep);
        pendingStep = null;
        final OnDownloadDoneListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadDone(Error.CANCELLED);
                }
            });
        }
    }

    public boolean deleteVoiceSkin(long id) {
        VoiceSkin skin = getLocalVoiceSkin(id);
        return skin != null && localSkins.remove(skin);
    }

    public List<VoiceSkin> getLocalVoiceSkins() {
        return new ArrayList<>(localSkins);
    }

    public VoiceSkin getLocalVoiceSkin(long id) {
        for (VoiceSkin skin : localSkins) {
            if (skin.getId() == id) return skin;
        }
        return null;
    }

    public boolean isLocalVoiceSkin(long id) {
        return getLocalVoiceSkin(id) != null;
    }

    private VoicePackage findPackage(long id) {
        for (VoicePackage p : packages) {
            if (p.getId() == id) return p;
        }
        return null;
    }

    private static VoiceSkin skinOf(VoicePackage p) {
        return new VoiceSkin(p.getId(), p.getLocalizedLanguage(), p.getGender() == VoicePackage.Gender.MALE ? "m" : "f");
    }

    private Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public enum Error {
        NONE,
        CANCELLED
    }

    public interface OnDownloadDoneListener {
        void onDownloadDone(Error error);
    }

    public interface OnProgressListener {
        void onProgressEvent(int percent);
    }
}
