/*
 * Shows a centered long toast after an optional delay and, when speech is requested, passes the
 * same text to the host's TtsPlayer. schedule and show remember the last text and speak only while
 * repeating is on; showOnce bypasses both. display posts the show step through TaskScheduler and
 * re-arms the single shared cancelTask at delay plus lifetime, so the newest call decides when the
 * visible toast disappears. toast and lastText are guarded by the ToastNotifier monitor.
 */
package com.nokia.maps.nlp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.nokia.maps.EventDispatcher;
import com.nokia.maps.Log2;
import com.nokia.maps.TaskScheduler;

/**
 * A Class to display toast messages to the user. It can also speak the toast messages
 * through the TTS player.
 */
public class ToastNotifier
{
    /**
     * Receives each text, with a null source, right after its toast is shown.
     */
    public EventDispatcher listeners = new EventDispatcher();

    public volatile NavigationHost listener = null;
    public volatile Toast toast = null;
    public Context context = null;
    public String lastText = null;
    public boolean repeating = false;

    /**
     * Hides whichever toast is current when it fires, which may be newer than the one whose call
     * armed it.
     */
    public final Runnable cancelTask = new Runnable()
    {
        @Override
        public void run()
        {
            synchronized(ToastNotifier.this)
            {
                if(toast != null)
                {
                    toast.cancel();
                }
                return;
            }
        }
    };

    /**
     * Constuctor for the class
     * @param context required for the class to work properly
     * @param listener is used by the class to funcationality with TTS player
     */
    public ToastNotifier(Context context,NavigationHost listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public void showOnce(String text)
    {
        display(text,false,0,Settings.s_defaultToastLifeTimeMs);

    }
    public void show(String text)
    {
        schedule(text, 0, Settings.s_defaultToastLifeTimeMs);
    }

    /**
     * Returns the previous state; switching from on to off also stops any speech in progress.
     */
    public boolean setRepeating(boolean enabled)
    {
        final boolean prevState = repeating;
        if(repeating != enabled )
        {
            if(enabled == false && listener != null)
            {
                if(listener.getTtsPlayer() != null)
                {
                    listener.getTtsPlayer().stopSpeaking();
                }
            }
        }
        repeating = enabled;
        return prevState;
    }

    public boolean isRepeating()
    {
        return repeating;
    }


    @SuppressLint("DefaultLocale")
    public synchronized void schedule(String text,long delay,long toastLifeTime)
    {
        // A null text repeats the last text; if there is no last text, or the text is empty,
        // nothing is shown.
        if(text == null)
        {
            text = lastText;
        }
        if(NlpUtils.isNonEmpty(text) == false)
        {
            return;
        }
        lastText = text;
        display(text,repeating,delay,toastLifeTime);
    }

    private synchronized void display(final String text,boolean speak,long delay,long toastLifeTime) 
    {
        TaskScheduler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized(ToastNotifier.this)
                {
                    Log2.debug("here_nlp","toast: " + text);
                    // Cancelling the previous toast first keeps at most one on screen.
                    if(toast != null)
                    {
                        toast.cancel();
                    }

                    toast = Toast.makeText(context,text,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    listeners.dispatch(null, text);
                    return;
                }
            }
        },delay);
        // Speech starts right away, not after the delay, so it can begin before the toast appears.
        if(speak && listener.getTtsPlayer() != null)
        {
            listener.getTtsPlayer().speak(text);
        }

        /* Cancel existing task, if any before scheduling new*/
        TaskScheduler.cancel(cancelTask);
        // Example: a delay of 500 and a lifetime of 3000 post cancelTask at 3500 ms; a later call
        // removes that post and arms its own.
        TaskScheduler.postDelayed(cancelTask,delay+toastLifeTime);
    }
}
