/*
 * Wraps an Android TextToSpeech engine. speak stores text in pendingText, speakQueued splits it at
 * periods and queues each piece, and initListener repeats that step once the engine has started.
 * pendingCount counts queued pieces, the progress listener lowers it as pieces finish or fail, and
 * isSpeaking reports whether it is above zero; each change is dispatched to listeners.
 * speechEnabled, speechRate and pendingText are static, so every instance shares them. Engine
 * calls and the counter are guarded by the TtsPlayer monitor, and restart relies on shutdown
 * nulling tts so that init creates a new engine.
 */
package com.nokia.maps.nlp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;

import java.util.HashMap;
import java.util.Locale;

/**
 * A TTS(Text to speech) player class. it is used to speak the different texts using the android TTS service.
 */
public class TtsPlayer
{

    /**
     * When false, speakQueued queues nothing and speak leaves the media player running.
     */
    public static volatile boolean speechEnabled = true;
    public static volatile float speechRate = (float) Settings.s_normalSpeechRate;

    public EventDispatcher listeners = new EventDispatcher();
    public TextToSpeech tts = null;
    public String engine = "com.google.android.tts";
    public NavigationHost callback = null;
    /**
     * Number of pieces accepted by the engine that have not yet finished or failed.
     */
    public int pendingCount = 0;
    public static volatile String  pendingText = null;

    public final TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {

        public void onInit(int status) {
            synchronized(TtsPlayer.this)
            {
                // Ignores a failed start or an engine already shut down. On success it sets US
                // English and queues any text stored before the engine was ready.
                if (status == TextToSpeech.SUCCESS && tts != null)
                {
                    tts.setLanguage(Locale.US);
                    speakQueued();
                }
            }
        }
    };

    @SuppressLint("NewApi")
    public UtteranceProgressListener progressListener = new UtteranceProgressListener() {

        @Override
        public void onDone(String utteranceId) {
            synchronized(TtsPlayer.this)
            {
                // With pendingText cleared, a later speakQueued finds nothing to queue again.
                pendingText = null;
                // Guarded so that a callback arriving after stopSpeaking has reset the count to
                // zero cannot make it negative.
                if(pendingCount > 0 )
                {
                    pendingCount--;
                }

                Log2.debug("here_nlp","TTS DONE. utteranceId : " + utteranceId + ":" + pendingCount);
                listeners.dispatch(null,isSpeaking());
            }
        }

        @Override
        public void onError(String utteranceId) {
            synchronized(TtsPlayer.this)
            {
                if(pendingCount > 0 )
                {
                    pendingCount--;
                }
                pendingText = null;
                listeners.dispatch(null,isSpeaking());
            }
        }

        @Override
        public void onStart(String utteranceId) {
            synchronized(TtsPlayer.this)
            {
                listeners.dispatch(null,isSpeaking());
            }
        }
    };



    private synchronized void speakQueued()
    {
        if(tts != null )
        {
            if(speechEnabled)
            {
                if(pendingText != null)
                {
                    tts.setSpeechRate(speechRate);
                    // Example: "Turn left. Then right" yields "Turn left" and " Then right". Each
                    // is queued with QUEUE_ADD behind anything already playing, with the piece as
                    // its utterance id, and pendingCount rises by two if both are accepted.
                    final String[] strings = pendingText.split("\\.");
                    for(String string : strings)
                    {
                        final HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, string);
                        if(tts.speak(string,TextToSpeech.QUEUE_ADD,map) == TextToSpeech.SUCCESS)
                        {
                            pendingCount++;
                        }
                    }
                }
            }
        }
    }

    public TtsPlayer(Context context,NavigationHost callback)
    {
        this.callback = callback;
        init(context);
    }

    public synchronized void shutdown()
    {
        if(tts != null)
        {
            // stopSpeaking runs first so the counter is reset and listeners are told before the
            // engine is released.
            stopSpeaking();
            tts.shutdown();
            tts = null;
        }
    }

    /**
     * initialize the TTS service
     */
    @SuppressLint("NewApi")
    public synchronized void init(Context context)
    {
        if(tts == null)
        {
            tts = new TextToSpeech(context, initListener,engine);
            tts.setOnUtteranceProgressListener(progressListener);
        }
    }

    public synchronized boolean isSpeaking()
    {
        return pendingCount > 0;
    }

    public synchronized void stopSpeaking()
    {
        if(tts != null)
        {
            // Acts only while the engine reports speech; otherwise pendingCount and listeners are
            // left as they are.
            if(tts.isSpeaking() == true)
            {
                tts.stop();
                pendingCount = 0;
                listeners.dispatch(null,isSpeaking());
            }
        }
    }

    public void restart(Context context)
    {
        shutdown();
        init(context);
    }

    public synchronized float getSpeechRate()
    {
        return speechRate;
    }

    public void release()
    {
        shutdown();
    }

    public synchronized void setSpeechRate(float rate)
    {
        speechRate = rate;
    }

    public synchronized void adjustSpeechRate(double delta)
    {
       // Example: if the rate is 0.1 below s_maxSpeechRate, a delta of 0.5 overshoots and is
       // clamped to the maximum; a large negative delta is clamped to s_minSpeechRate.
       speechRate += (float) delta;
       if(speechRate < (float) Settings.s_minSpeechRate)
       {
           speechRate = (float) Settings.s_minSpeechRate;
       }
       else if(speechRate > (float) Settings.s_maxSpeechRate)
       {
           speechRate = (float) Settings.s_maxSpeechRate;
       }
    }

    /** stops the media player and queues the text for speaking, split into sentences */
    public void speak(String text)
    {
        // The host's media player is stopped only when speech is enabled and the host returns a
        // player.
        if( speechEnabled && callback.getMediaPlayer() != null)
        {
            callback.getMediaPlayer().stop();
        }

        // Storing the text and queuing it under the same lock keeps onInit from running between
        // the two steps.
        synchronized(this)
        {
            pendingText = text;
            speakQueued();
        }

    }
}
