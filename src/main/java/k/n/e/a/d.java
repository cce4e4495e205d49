package k.n.e.a;

import android.content.Context;

/**
 * The engine's setup: the raw resources of the grid (master), the cell counts per latitude band
 * (ybuckets) and the English word list, and who to tell when c_2 has built it. k_3 is set once
 * the setup has been started.
 */
public class d {

    public final Context context;
    public final int masterId;
    public final int ybucketsId;
    public final int wordsId;
    public final e callback;

    /** Set by a(): the English index is built from the grid. */
    public boolean english;
    public boolean k_3;

    public d(Context context, int masterId, int ybucketsId, int wordsId, e callback) {
        this.context = context.getApplicationContext();
        this.masterId = masterId;
        this.ybucketsId = ybucketsId;
        this.wordsId = wordsId;
        this.callback = callback;
    }

    /** Adds English, the one language the data holds. */
    public void a() {
        english = true;
    }
}
