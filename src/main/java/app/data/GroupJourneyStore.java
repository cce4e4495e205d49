/*
 * Saves a group journey by replacing its row in CreateGroupJourney: it first deletes any row with
 * the same groupId, then inserts a new row holding the status, the Gson JSON of the whole object
 * and the current time. Each of the two steps opens and closes its own writable database handle.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import calvinix.lechal.pod.beans.GroupJourney;

public class GroupJourneyStore {
	public Context context;
	public static GroupJourneyStore instance;

	public GroupJourneyStore(Context c) {
		this.context = c;
	}

	public SQLiteDatabase openDatabase() {
		final AppDatabaseHelper helper = new AppDatabaseHelper(context);
		return helper.getWritableDatabase();
	}

	public void saveGroupJourney(GroupJourney groupJourney) {
		final long id = groupJourney.getGroupId();

		// delete already existing record
		SQLiteDatabase database = openDatabase();
		try {
			database.delete("CreateGroupJourney",
					"groupId" + "=?",
					new String[]{String.valueOf(id)});
		} finally {
			database.close();
		}

		ContentValues values = new ContentValues();
		values.put("groupId", groupJourney.getGroupId());
		values.put("groupStatus", groupJourney.getStatus());
		values.put("json", new Gson().toJson(groupJourney));
		values.put("created", System.currentTimeMillis());
		//save
		database = openDatabase();
		try {
			// An SQLException from the insert is printed and not rethrown, so the caller gets no
			// signal, and the delete above stays in effect.
			database.insertOrThrow("CreateGroupJourney", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

}
