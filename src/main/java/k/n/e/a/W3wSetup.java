package k.n.e.a;

import android.content.Context;

/**
 * The engine's setup: the raw resources of the grid (master), the cell counts per latitude band
 * (ybuckets) and the English word list, and who to tell when W3wSetupTask has built it. started
 * is set once the setup has been started.
 */
public class W3wSetup {

    public final Context context;
    public final int masterId;
    public final int ybucketsId;
    public final int wordsId;
    public final W3wSetupListener callback;

    /** Set by addEnglish(): the English index is built from the grid. */
    public boolean english;
    public boolean started;

    public W3wSetup(Context context, int masterId, int ybucketsId, int wordsId, W3wSetupListener callback) {
        this.context = context.getApplicationContext();
        this.masterId = masterId;
        this.ybucketsId = ybucketsId;
        this.wordsId = wordsId;
        this.callback = callback;
    }

    /** Adds English, the one language the data holds. */
    public void addEnglish() {
        english = true;
    }
}
