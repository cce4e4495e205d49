package com.nokia.maps.nlp;

import android.annotation.SuppressLint;
import android.content.Context;

import com.here.android.mpa.nlp.Intention;
import com.nokia.maps.ApplicationContextImpl;
import com.nokia.maps.EventDispatcher;
import com.nokia.maps.FeedbackReporter;
import com.nokia.maps.Log2;
import com.nokia.maps.TaskScheduler;
import com.nokia.maps.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the native Intention Extractor.
 * It provides support for local and HTTP based NLP query processing
 **/
public class IntentionResolver
{
    // Representing native NLP engine implementation
    public volatile NlpImpl nlpImpl = null;
    // Server that serves HTTP based NLP queries
    public String serverUrl = null;
    // List of intentions
    public final List<IntentionData> intentions = new ArrayList<IntentionData>();
    // List of corresponding (processed) speech to text sentences
    public final ArrayList<String> sentences = new ArrayList<String>();
    // Reference to Speech picker object (caller object)
    public Object callerTag = null;
    // If true, only the local NLP engine is used
    public boolean disabled = false;
    // App Id for communicating with NLP REST backend
    public String appId = "";
    // Token for communicating with NLP REST backend
    public String appToken = "";
    // Event dispatcher that has NLP intents as listener interested parties(callers)
    public final EventDispatcher intentionDispatcher = new EventDispatcher();
    // Event dispatcher that has backend results acquisition objects as listener interested parties(callers)
    public final EventDispatcher backendDispatcher = new EventDispatcher();
    // This flag is set to true after HTTP reply(JSON) arrives w/o timeout
    public boolean responded = false;
    // This flag is set to true after HTTP reply timed-out
    public boolean timedOut = false;

    /**
     * Prepares instance of NLP Intention Extractor
     * @param context Android application context
     * @param impl Instance of native implementation
     */
    public IntentionResolver(Context context, NlpImpl impl)
    {
        // impl must be non-null: it is dereferenced at once to subscribe resultListener to native
        // results.
        nlpImpl = impl;

        // subscribe to native callback
        nlpImpl.resultCallback.addListener(resultListener);

        // internal builds (x.y.999.z) use the staging server
        Version version = new Version();

        if (version.getNativeVersion().matches("[0-9]+\\.[0-9]+\\.999\\.[0-9]+")) {
            setServerUrl(Settings.s_deductionStagingServer);
        } else {
            // production server
            setServerUrl(Settings.s_deductionProdServer);
        }

        // Credentials are read once here, so later changes in ApplicationContextImpl are not seen
        // by this instance.
        appId = ApplicationContextImpl.getAppId();
        appToken = ApplicationContextImpl.getAppToken();
    }

    /**
     * Get if it is enabled
     * @return state
     */
    public boolean isEnabled()
    {
        return !disabled;
    }

    public void setEnabled(boolean enabled)
    {
        disabled = !enabled;
    }

    /**
     * Allows to set desired HTTP URL used for NLP database query.
     * @param serverUrl URL of HTTP Server which serves NLP query
     */

    public void setServerUrl(String serverUrl)
    {
        this.serverUrl = serverUrl;
    }

    /**
     * Direct and synchronous interface to IntentionResolver NLP engine
     * Front end for understandText
     * @param sentences List of sentences which adequately represent the natural language request
     * @param caller Caller object reference, a place holder for reference to speech picker
     * @return If it is possible to retrieve meaning from input sentences, this function will return true
     */
    @SuppressLint("DefaultLocale")
    public boolean understandSpeech(ArrayList<String> sentences, Object caller)
    {
        if ((nlpImpl == null) || sentences == null || sentences.size() == 0)
        {
            return false;
        }

        Log2.info("here_nlp", "ALL Speech variants:");
        for (String s : sentences)
            Log2.info("here_nlp", "     " + s);

        // -1 keeps every variant. Otherwise the list is cut to the first s_asrVariants entries,
        // and the caller's list is modified. For example, 5 variants with a limit of 3 gives del =
        // 2, and index 3 is removed twice. A limit at or above the size removes nothing.
        if (Settings.s_asrVariants != -1)
        {
            int del = sentences.size() - Settings.s_asrVariants;
            for (int i = 0; i < del; i++)
                sentences.remove(Settings.s_asrVariants);
        }

        // sanity check, break before locking the synchronized block
        if(sentences.isEmpty()) {
            return false;
        }

        // sentences and intentions are reset together under the same lock as addIntention, because
        // completion is detected by their sizes being equal.
        final ArrayList<String> selected = new ArrayList<String>();
        synchronized (this)
        {
            callerTag = caller;
            this.sentences.clear();
            intentions.clear();
            for (String sentence : sentences)
            {
                // Convert sentence to lower case

                String sentence1 = sentence.toLowerCase().trim();

                // Replace multiple spaces with single one
                sentence1 = sentence1.replaceAll(" +", " ");

                this.sentences.add(sentence1);
                selected.add(sentence1);
            }
        }


        Log2.info("here_nlp", "Selected Speech variants:");
        // One thread per sentence. understandText is synchronized, so the requests are issued one
        // at a time, and each sentence is expected to yield exactly one result.
        for (final String sentence : selected)
        {
            Log2.info("here_nlp", "     " + sentence);

            ThreadLauncher.start(new Runnable()
            {
                @Override
                public void run()
                {
                    // disabled is read when the thread runs, not when it is started.
                    understandText(sentence, disabled);
                }
            }, "nlp_understand_sentence");
        }

        return true;
    }

    /**
     * Returns true once a request is issued, not when its result arrives. Results come back
     * through resultListener.
     */
    public synchronized boolean understandText(String text, boolean localOnly)
    {
        if (text == null || text.isEmpty())
        {
            return false;
        }

        // Use the local engine unless backend queries are allowed and available
        if (localOnly || !Settings.s_useBackEndServer ||!NlpUtils.isEngineReady())
        {
            if (nlpImpl == null)
                return false;

            Log2.info("here_nlp", "*** USING LOCAL NLP DB");
            nlpImpl.understandNative(text);
        }
        else
        {
            // Runs on its own thread, so this returns without waiting for the backend.
            queryBackend(text);
        }

        return true;
    }

    /**
     * Either the backend reply or the timeout produces the single result for this query, never
     * both. Both sides lock httpTimeoutRunnable. If the response block wins, responded stops the
     * timer body. If the timer wins, timedOut drops the reply and the native engine answers
     * instead. A null reply cancels nothing, so the timer still falls back to local deduction.
     */
    private void queryBackend(final String query) {
        ThreadLauncher.start(new Runnable()
        {
            @Override
            public void run()
            {
                Log2.info("here_nlp", "*** USING BACKEND NLP DB");

                // initialize response flags, kept per query
                final boolean[] respondedFlag = { false };
                final boolean[] timedOutFlag = { false };

                // create a Runnable that will be run if the HTTP intent arrives too late
                final Runnable httpTimeoutRunnable = new Runnable() {
                    @Override
                    public synchronized void run() {

                        // double check
                        if (respondedFlag[0]) {
                            // We already received HTTP reply nothing to do
                            return;
                        }

                        // Set the flag so that a late backend response is ignored
                        timedOutFlag[0] = true;

                        Log2.warning("here_nlp", "*** HTTP Intent arrived too late - deduce locally");

                        // Detach the HTTP intent listener
                        backendDispatcher.removeAllListeners();

                        // NOTE: deduce locally
                        if (nlpImpl != null) {
                            nlpImpl.understandNative(query);
                        }
                    }
                };

                // attach http intent listener, and start the timer
                backendDispatcher.addListener(httpIntentListener);
                // The timer starts before the fetch, so the fetch time counts toward
                // s_httpIntentWaitingTimeMs.
                TaskScheduler.schedule(httpTimeoutRunnable, Settings.s_httpIntentWaitingTimeMs);

                // query the backend
                String jsonResp = NlpUtils.fetchNlpResponse(serverUrl, appId, appToken, query);

                // Synchronize and check if HTTP response arrived on time
                if (jsonResp != null) {
                    synchronized (httpTimeoutRunnable) {
                        // remove the timer task and set the flag so httpTimeoutRunnable won't act after this block
                        TaskScheduler.cancel(httpTimeoutRunnable);
                        respondedFlag[0] = true;
                    }

                    // Extremely rare case: check if httpTimeoutRunnable ran already before the runnable removed from scheduler
                    if (!timedOutFlag[0]) {
                        // FLOW: USE HTTP Intent
                        Log2.debug("here_nlp", "<== Backend response:" + jsonResp);
                        // Sent only to httpIntentListener. A timeout removes that listener, so
                        // nothing is delivered after a local fallback.
                        backendDispatcher.dispatch(this, jsonResp);
                    }
                }
            }
        }, "nlp_query_backend");
    }

    /**
     * Forwards backend responses that arrived before the timeout to the result handler.
     */

    public EventDispatcher.Listener httpIntentListener = new EventDispatcher.Listener() {

        @Override
        public boolean onEvent(Object sender, Object param) {
            // IntentionResolver.this is passed as sender so the result listener can tell backend
            // results from native ones for feedback reporting.
            resultListener.onEvent(IntentionResolver.this, param);
            Log2.debug("here_nlp", "*** HTTP Intent arrived ON TIME");
            return false;
        }
    };

    /**
     * Collects one result per sentence and dispatches the resolved intention
     * once all of the sentences got results.
     */
    public EventDispatcher.ResultListener2 resultListener = new EventDispatcher.ResultListener2()
    {
        @Override
        public boolean onEvent(Object sender, Object param)
        {
            Log2.verbose("here_nlp", "onResult - Intention Extractor");
            IntentionData intention = null;

            // param is the JSON result string. Passing a null sentence makes IntentionData take
            // its sentence from the TEXT field.
            if (param != null && param instanceof String) {
                String sentence = (String) param;
                if (!sentence.isEmpty()) {
                    Log2.info("here_nlp", "     param=" + param);
                    synchronized (IntentionResolver.this) {
                    if (addIntention(new IntentionData(sentence, null))) {
                        // All of the sentences got results
                        intention = resolveIntention(sentences, intentions);

                        for (String sentence1 : sentences) {
                            Log2.info("here_nlp", "     sentence=" + sentence1);
                        }

                        // Cleared so the next batch starts counting from zero. A late extra result
                        // cannot complete a batch, because it leaves the sizes unequal until
                        // understandSpeech resets them.
                        sentences.clear();
                        intentions.clear();

                        // Dispatched even when intention is null, so listeners learn that
                        // resolution produced nothing.
                        intentionDispatcher.dispatch(this, intention, callerTag);

                        if (intention != null) {
                            String text = intention.getJoinedValues(Intention.Field.TEXT);

                            // ignore release notes play commands
                            if (!(NlpUtils.isNonEmpty(text) &&
                                    text.compareToIgnoreCase(Strings.s_releaseNotesCmd) == 0)) {

                                // decide to report feedback or not, based on the result
                                FeedbackReporter.getInstance().report(
                                        // if sender is IntentionResolver, it's http intent
                                        sender == IntentionResolver.this,
                                        // unclear if it is nothing
                                        intention.hasFunction(Intention.Function.NOTHING),
                                        // unclear if it is neg feedback
                                        intention.hasFunction(Intention.Function.NEG_FEEDBACK));
                            }
                        }
                    }
                    }
                }
            }

            return false;
        }
    };

    /**
     * Registers listener which receives results of NLP queries
     * @param listener an object which will be called back after object create
     * @return Instance of caller (this) to allow further registrations chained
     */

    public IntentionResolver addIntentionListener(EventDispatcher.ResultSink listener)
    {
        intentionDispatcher.addListener(listener);
        return this;
    }

    /**
     * Keeps the first entry unless a later one has strictly more fields and also a WHERE or NEAR
     * value. Ties keep the earlier one. For example, field counts 4, 6 (with WHERE) and 6 (no
     * location) select the second. Clears the list passed in.
     */
    private IntentionData pickBestIntention(ArrayList<IntentionData> intentions)
    {
        if (intentions.isEmpty())
        {
            return null;
        }

        IntentionData intentionData = intentions.get(0);

        for (IntentionData intention : intentions) {
            Log2.debug("here_nlp", "selected:" + intention.getText());
            if (intention.fieldCount() > intentionData.fieldCount()) {
                if (intention.hasValue(Intention.Field.WHERE) ||
                    intention.hasValue(Intention.Field.NEAR)) {
                    intentionData = intention;
                }
            }
        }

        intentions.clear();

        Log2.debug("here_nlp", "Selected intent:");
        intentionData.logIntention();

        return intentionData;
    }

    /**
     * Returns true exactly when the result count reaches the sentence count.
     */
    private synchronized boolean addIntention(IntentionData intentionData)
    {
        intentions.add(intentionData);
        Log2.verbose("here_nlp", "Sentences to process:" + sentences.size());
        Log2.verbose("here_nlp", "Prepared intentions:" + intentions.size());

        // returns true if we have received all of the sentences results
        return sentences.size() == intentions.size();
    }

    /**
     * The first match wins, and case is ignored.
     */
    private IntentionData findIntentionBySentence(List<IntentionData> intentions, String sentence) {
        for (IntentionData intention : intentions) {
            if (intention.getSentence().compareToIgnoreCase(sentence) == 0) {
                return intention;
            }
        }

        return null;
    }

    /**
     * Priority: the first error or sentence-less result; then the best of the results whose
     * function is neither Q_A nor NOTHING; then the first result whose function is not NOTHING;
     * then the result for the first sentence.
     */
    private IntentionData resolveIntention(ArrayList<String> sentences, List<IntentionData> intentions)
    {
        if ((intentions == null) || (intentions.size() == 0) || (sentences == null) || (sentences.size()) == 0)
        {
            return null;
        }

        ArrayList<IntentionData> useful = new ArrayList<IntentionData>();

        // Check if any are ERROR or have no sentence. If so, return the first one
        for (IntentionData intention : intentions)
        {
            if (intention.hasValue(Intention.Field.ERROR) || (intention.getSentence() == null))
            {
                useful.add(intention);
                break;
            }
        }

        // Every null-sentence result returns here, so the lookups below never compare against a
        // null sentence.
        if (!useful.isEmpty())
        {
            return useful.get(0);
        }

        // Collect any whose function is neither Q_A nor NOTHING
        for (String sentence : sentences) {
            // Iterating sentences rather than intentions keeps speech-variant order, so earlier
            // variants win ties.
            IntentionData intention = findIntentionBySentence(intentions, sentence);
            if(intention != null && intention.getFunctions() != null
                    && !intention.hasFunction(Intention.Function.Q_A)
                    && !intention.hasFunction(Intention.Function.NOTHING)) {
                useful.add(intention);
            }
        }

        // If there are any in that collection, pick the one with the most fields and a location
        IntentionData intention = pickBestIntention(useful);

        if (intention != null) {
            return intention;
        }

        // Pick the first one whose function is not NOTHING
        for (String sentence : sentences) {
            IntentionData intent = findIntentionBySentence(intentions, sentence);
            if(intent != null && intent.getFunctions() != null
                    && !intent.hasFunction(Intention.Function.NOTHING)) {
                return intent;
            }
        }

        // Return the first one
        if (!sentences.isEmpty()) {
            // Can still be null when no result's sentence matches the first variant.
            return findIntentionBySentence(intentions, sentences.get(0));
        } else {
            return null;
        }
    }
}
