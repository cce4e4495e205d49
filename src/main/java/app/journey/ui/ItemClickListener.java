/*
 * Callbacks for a tap or long press on a list row.
 */
package app.journey.ui;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int pos);

    void onItemLongClick(View view, int pos);
}
