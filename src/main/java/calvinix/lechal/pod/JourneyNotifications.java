/*
 * Fetches the user's group journey notifications from the server, stores each returned journey,
 * then lists every journey held in the local table. The request runs asynchronously through
 * Retrofit. On a successful response, each item is saved through the shared GroupJourneyStore, and
 * the table is read back and parsed from its JSON column. The parsed list becomes the adapter's
 * data, so the screen shows journeys saved earlier as well as those from this response. The list
 * has no adapter until a successful reply arrives.
 */
package calvinix.lechal.pod;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.journey.ui.GroupAdapter;
import app.api.ApiClient;
import app.data.AppDatabaseHelper;
import app.data.GroupJourneyStore;
import app.format.Prefs;

import com.calvinix.lechalapp.R;
import com.google.gson.Gson;

import calvinix.lechal.pod.beans.GroupJourney;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JourneyNotifications extends AppCompatActivity {
        /**
         * Replaced as a whole in the response callback rather than filled in place.
         */
        public List<GroupJourney> journeys = new ArrayList<>();
public RecyclerView recyclerView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_noifications);
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        String query = "113";

        ApiClient
                .getInstance()
                .lechalService
                .groupActivityNotifications(Prefs.getUserId(this), query)
                .enqueue(new Callback<GroupJourney[]>() {
                    @Override
                    public void onResponse(Call<GroupJourney[]> call, Response<GroupJourney[]> response) {
                        if(response.isSuccessful()){
                            Log.d("groupSize", ""+response.body().length);
                        for(GroupJourney groupJourney:response.body()){
                            // The store singleton is created on first use, with this activity as
                            // its context, and reused for every later item.
                            if (GroupJourneyStore.instance == null) {
                                GroupJourneyStore.instance = new GroupJourneyStore(JourneyNotifications.this);
                            }
                            GroupJourneyStore.instance.saveGroupJourney(groupJourney);
                        }
                        // read back every stored group journey
                        List<GroupJourney> list = new ArrayList<>();
                        SQLiteDatabase database = new AppDatabaseHelper(JourneyNotifications.this).getReadableDatabase();
                        Cursor cursor = database.query("CreateGroupJourney", null, null, null, null, null, null);
                        try {
                            Gson gson = new Gson();
                            // An empty table makes moveToFirst return false, which leaves the list
                            // empty and the adapter with no rows.
                            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                                do {
                                    list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex("json")),
                                            GroupJourney.class));
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            // The finally block closes the cursor and the database even if parsing
                            // throws, because both were opened for this single read.
                            if (cursor != null) {
                                cursor.close();
                            }
                            database.close();
                        }
                        journeys = list;
                        recyclerView.setAdapter(new GroupAdapter(JourneyNotifications.this, journeys));
                    }
                }

                    @Override
                    public void onFailure(Call<GroupJourney[]> call, Throwable t) {

                    }
                });


    }
}
