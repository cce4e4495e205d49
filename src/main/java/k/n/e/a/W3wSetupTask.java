package k.n.e.a;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import app.engine.SdkBuilder;
import app.engine.WordResolver;
import app.language.Language;
import k.n.log.LogManager;

/**
 * Builds the engine from the factory's raw resources off the main thread and hands the ready
 * service, or the IOException that stopped it, to the factory's callback on the main thread.
 */
public class W3wSetupTask extends AsyncTask<Void, Void, Object> {

    private final W3wSetup factory;

    public W3wSetupTask(W3wSetup factory) {
        this.factory = factory;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        final Resources resources = factory.context.getResources();
        try (InputStream grid = resources.openRawResource(factory.masterId);
             InputStream cells = resources.openRawResource(factory.ybucketsId);
             InputStream words = resources.openRawResource(factory.wordsId)) {
            final SdkBuilder builder = new SdkBuilder(grid, cells, words);
            builder.includeEnglish = factory.english;
            final WordResolver resolver = builder.build();
            // No suggestion data ships with the app, so only the position lookup is set up.
            return new W3wService(new LogManager(factory.context, resolver, Language.ENGLISH,
                    null, null, null, null, false, false));
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof W3wService) {
            factory.callback.onReady((W3wService) result);
        } else {
            factory.callback.onFailed((IOException) result);
        }
    }
}
