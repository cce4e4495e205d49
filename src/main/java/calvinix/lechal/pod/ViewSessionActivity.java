/*
 * Lists the saved sessions from LocalDataStore, sorted by Session.CREATED_ORDER, in an
 * EmptyRecyclerView that has an image empty view. Tapping a row records its position in
 * selectedPosition and opens StartSessionActivity's saved-session intent for a result. When that
 * returns OK, the row is either removed, if the "session-deleted" extra is true, or re-read by id
 * from the SESSION table and replaced in place.
 */
package calvinix.lechal.pod;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ItemSpacingDecoration;
import app.ui.SessionListAdapter;
import app.ui.ToolbarActivity;
import app.data.LocalDataStore;
import app.journey.ui.ItemClickListener;
import app.journey.ui.RecyclerTouchListener;

import com.calvinix.lechalapp.R;

import calvinix.lechal.pod.customViews.EmptyRecyclerView;
import calvinix.lechal.pod.retrofit.response.Session;

import java.util.Collections;
import java.util.List;

public class ViewSessionActivity extends ToolbarActivity {
    public List<Session> sessions;
    /**
     * -1 means no row has been tapped yet; onActivityResult ignores results while it holds -1.
     */
    public int selectedPosition = -1;
    public EmptyRecyclerView recyclerView;
    public SessionListAdapter sessionAdapter;
    public ImageView emptyView;
    public ItemClickListener itemListener = new ItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            selectedPosition = position;
            Session session = sessionAdapter.getSession(position);
            Intent intent = StartSessionActivity.newSavedSessionIntent(ViewSessionActivity.this, session);
            // Request code 1252 must match the check in onActivityResult, or the returned result
            // is ignored.
            startActivityForResult(intent, 1252);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (1252 == requestCode) {
                // Both guards must pass before selectedPosition is used as an index into the list.
                if (selectedPosition > -1 && sessionAdapter.getItemCount() > 0) {
                    if (data != null && data.hasExtra("session-deleted")
                            && data.getBooleanExtra("session-deleted", false)) {
                        // Removes the entry from the activity's list and tells the adapter which
                        // position went, so only that row animates out.
                        sessions.remove(selectedPosition);
                        sessionAdapter.notifyItemRemoved(selectedPosition);
                    } else {
                        Session session = sessionAdapter.getSession(selectedPosition);
                        Session reloadedSession = null;
                        LocalDataStore store = new LocalDataStore(this);
                        long id = session.getId();
                        SQLiteDatabase database = store.openReadableDatabase();
                        Cursor cursor = database.query("SESSION", null,
                                "_id=?",
                                new String[]{String.valueOf(id)}, null, null, null);
                        try {
                            // moveToFirst is true only when at least one row matched; only that
                            // first row for the id is read.
                            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                                reloadedSession = store.sessionFromCursor(cursor);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                            database.close();
                        }
                        // Writes into the adapter's own sessions list at the same position, then
                        // refreshes just that row.
                        sessionAdapter.sessions.set(selectedPosition, reloadedSession);
                        sessionAdapter.notifyItemChanged(selectedPosition);
                    }
                }
                // Set again after a possible removal, so the empty view is tied to the list in its
                // current state.
                recyclerView.setEmptyView(emptyView);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_sessions);
        setTitleRes(R.string.saved_sessions_list);
        LocalDataStore store = new LocalDataStore(this);
        sessions = store.getSessions();
        // Sorted in place before the adapter is built, so adapter positions, and thus
        // selectedPosition, follow creation order.
        Collections.sort(sessions, Session.CREATED_ORDER);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.recycler_view);
        emptyView = (ImageView) findViewById(R.id.empty_view);
        sessionAdapter = new SessionListAdapter(this, sessions);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the spacing is 1
        // pixel on every screen density.
        int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics());
        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(spacingInPixels, 0, 0, Color.BLACK, null);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(sessionAdapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, itemListener));
    }
}
