// Stand-in for support-v4's AsyncTaskLoader under its obfuscated name: a real AsyncTaskLoader whose a() cancels the load.
package android.support.v4.content;

import android.content.Context;

public abstract class a_2<D> extends AsyncTaskLoader<D> {
    public a_2(Context context) {
        super(context);
    }

    /** cancelLoad. */
    public boolean a() {
        return cancelLoad();
    }
}
