/*
 * Reads and writes the app's local records (places, daily and hourly fitness, workout sessions,
 * trails and challenges) in the SQLite tables created by AppDatabaseHelper. Every query, save and
 * delete method opens its own handle through a new helper and closes it in a finally block, so no
 * connection is held between calls. Saves follow a delete-then-insert pattern keyed on the
 * record's id, so saving again replaces the old row. Most objects are stored as Gson JSON next to
 * a few plain columns used for filtering and ordering; sessions and trails are mapped column by
 * column, with paths kept as encoded polylines.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.route.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calvinix.lechal.pod.location_data_models.Place;
import calvinix.lechal.pod.location_data_models.PlaceFavouriteComparator;
import calvinix.lechal.pod.model.HourlyFitness;
import calvinix.lechal.pod.retrofit.response.Challenge;
import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.server_models.GeoAnnotation;
import calvinix.lechal.pod.server_models.Trail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDataStore {

	public Context context;

	public LocalDataStore(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when no row matches; only the first row is parsed, which is enough because
	 * placeId is the table's primary key.
	 */
	public Place getPlaceById(String placeId) {
		final SQLiteDatabase database = openReadableDatabase();
		Place place = null;
		Cursor cursor = database.query(
				"Tags",
				null, "placeId" + "=?",
				new String[]{placeId},
				null, null, null);

		try {
			final Gson gson = new Gson();
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				place = gson.fromJson(
						cursor.getString(cursor.getColumnIndex("json")),
						Place.class);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return place;
	}

	/**
	 * Builds a new helper on every call; the caller must close the returned database.
	 */
	public final SQLiteDatabase openWritableDatabase() {
		final AppDatabaseHelper helper = new AppDatabaseHelper(context);
		return helper.getWritableDatabase();
	}

	public final SQLiteDatabase openReadableDatabase() {
		final AppDatabaseHelper helper = new AppDatabaseHelper(context);
		return helper.getReadableDatabase();
	}

	/**
	 * Replaces any stored place with the same placeId and returns the new row id, or -1 if the
	 * insert threw. A mock name equal to Work or Home in any letter case is normalised to that
	 * spelling and the place is made a favourite before saving; for example a mock name of HOME is
	 * saved as Home with favourite set.
	 */
	public long savePlace(Place place) {
		// first get the place
		String placeId = place.getPlaceId();
		// Looks up the existing row so the delete only runs when there is one; without it the
		// insert below would fail on the duplicate primary key.
		Place place1 = getPlaceById(placeId);
		if (place1 != null)  // delete already existing record
		{
			// delete
			SQLiteDatabase database = openWritableDatabase();
			try {
				database.delete("Tags",
						"placeId" + "=?",
						new String[]{placeId});
			} finally {
				database.close();
			}
		}
		//default mock titles
		if (!TextUtils.isEmpty(place.getMockName())) {
			//default favourites
			if (place.getMockName().equalsIgnoreCase("Work")) {
				place.setMockName("Work");
				Place.makeFavourite(place, true);
			} else if (place.getMockName().equalsIgnoreCase("Home")) {
				place.setMockName("Home");
				Place.makeFavourite(place, true);
			}
		}
		long row = -1;
		ContentValues values = new ContentValues();
		values.put("placeId", place.getPlaceId());

		//use secondary name for address
		values.put("address", place.getSecondaryName());
		values.put("mockTitle", place.getMockName());
		values.put("type", place.getType());
		// Stored as the strings 1 or 0; the INTEGER column affinity makes SQLite keep them as
		// numbers.
		values.put("synced", place.isSynced() ? "1" : "0");
		values.put("json", new Gson().toJson(place));
		// This timestamp drives the newest-first order in getTags and getFavouritePlaces.
		values.put("updated", System.currentTimeMillis());
		// save tag

		try {
			// An SQLException from the insert is caught by the outer handler, leaving row at -1.
			SQLiteDatabase database = openWritableDatabase();
			try {
				row = database.insertOrThrow("Tags", null, values);
			} finally {
				database.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return row;

	}

	/**
	 * Reads every row newest-updated first, keeps those Place.isTag accepts, then sorts with
	 * PlaceFavouriteComparator; Collections.sort is stable, so places the comparator ranks equal
	 * keep their newest-first order.
	 */
	public List<Place> getTags() {
		List<Place> places = new ArrayList<>();
		final SQLiteDatabase database = openReadableDatabase();
		Cursor cursor = database.query(
				"Tags",
				null, null, null,
				null, null, "updated" + " DESC");
		try {
			final Gson gson = new Gson();
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					final Place place = gson.fromJson(
							cursor.getString(cursor.getColumnIndex("json")),
							Place.class);
					// keep only tags
					if (Place.isTag(place)) {
						places.add(place);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}

		Collections.sort(places, new PlaceFavouriteComparator());

		return places;
	}

	/**
	 * Same scan as getTags but filtered by Place.isFavourite and left in newest-updated-first
	 * order, with no comparator sort.
	 */
	public List<Place> getFavouritePlaces() {
		List<Place> places = new ArrayList<>();
		final SQLiteDatabase database = openReadableDatabase();
		Cursor cursor = database.query(
				"Tags",
				null, null, null,
				null, null, "updated" + " DESC");
		try {
			final Gson gson = new Gson();
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					final Place place = gson.fromJson(
							cursor.getString(cursor.getColumnIndex("json")),
							Place.class);
					// keep only favourites
					if (Place.isFavourite(place)) {
						places.add(place);
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return places;
	}


	/**
	 * Returns the number of rows deleted, which is 0 when no session has that id.
	 */
	public int deleteSession(long sessionId) {
		int row = -1;
		// delete already existing record
		SQLiteDatabase database = openWritableDatabase();
		try {
			row = database.delete("SESSION",
					"_id" + "=?",
					new String[]{String.valueOf(sessionId)});
		} finally {
			database.close();
		}
		return row;
	}

	/**
	 * Save fitness data, replacing the record of the same day
	 *
	 * @param fitnessData fitness
	 */
	public void saveFitnessData(FitnessData fitnessData) {
		// The day value is the row key, so at most one record per day survives a save.
		long day = fitnessData.getDay();

		// delete already existing record
		SQLiteDatabase database = openWritableDatabase();
		try {

			database.delete("Fitness",
					"fitnessID" + "=?",
					new String[]{String.valueOf(day)});
		} finally {
			database.close();
		}

		ContentValues values = new ContentValues();
		values.put("fitnessID", fitnessData.getDay());
		values.put("json", new Gson().toJson(fitnessData));
		values.put("updated", System.currentTimeMillis());
		// Stored as 1 or 0 so getFitnessDataBySync can match it with a string argument.
		values.put("sync", fitnessData.isSync() ? 1 : 0);
		database = openWritableDatabase();
		try {
			database.insertOrThrow("Fitness", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}

	}

	/**
	 * fitnessID isn't unique in HourlyFitness, so this removes every row with the given id and
	 * returns how many went.
	 */
	public int deleteHourlyFitness(long sessionId) {
		int row = -1;
		// delete already existing record
		SQLiteDatabase database = openWritableDatabase();
		try {
			row = database.delete("HourlyFitness",
					"fitnessID" + "=?",
					new String[]{String.valueOf(sessionId)});
		} finally {
			database.close();
		}
		return row;
	}

	/**
	 * get a list of fitness data whose sync state is synced or un-synced
	 *
	 * @param syncState required sync state
	 * @return fitness data
	 */
	public List<FitnessData> getFitnessDataBySync(boolean syncState) {
		List<FitnessData> dataList = new ArrayList<>();
		final SQLiteDatabase database = openReadableDatabase();
		// The boolean becomes the string 1 or 0 to match the stored sync value; true selects rows
		// saved as synced.
		Cursor cursor = database.query("Fitness",
				null,
				"sync" + "=?",
				new String[]{String.valueOf(syncState ? 1 : 0)},
				null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {

					FitnessData data = new Gson().fromJson(
							cursor.getString(cursor.getColumnIndex("json")),
							FitnessData.class);
					dataList.add(data);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return dataList;
	}

    /**
     * get fitness data by its id
     * @param id id of the day
     * @return return FitnessData
     */
	public FitnessData getFitnessDataById(String id) {

		// Starts from an empty FitnessData, so a day with no row yields that empty object rather
		// than null, unlike getPlaceById.
		FitnessData data = new FitnessData();
		final SQLiteDatabase database = openReadableDatabase();
		Cursor cursor = database.query("Fitness",
				null, "fitnessID" + "=?",
				new String[]{id},
				null, null, null);

		try {
			final Gson gson = new Gson();
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				data = gson.fromJson(
						cursor.getString(cursor.getColumnIndex("json")),
						FitnessData.class);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return data;
	}


	/**
	 * Replaces any session with the same id. A duration that isn't positive is derived from the
	 * timestamps in whole seconds; for example start 1000 ms and end 61500 ms give (61500 - 1000)
	 * / 1000 = 60, the fraction dropped by integer division.
	 */
	public void saveSession(Session session) {

		deleteSession(session.getId());
		if (session.getDuration() <= 0) {
			long time = (session.getEndTime() - session.getStartTime()) / 1000;
			session.setDuration(time);
		}

		ContentValues values = new ContentValues();
		values.put("_id", session.getId());
		values.put("name", session.getName());
		values.put("activityType", session.getTargetMode());
		values.put("goalType", session.getTargetType());
		values.put("goalValue", session.getGoalValue());
		values.put("milestoneFreq", session.getMilestoneFreq());
		values.put("steps", session.getSteps());
		values.put("calories", session.getCalories());
		values.put("distance", session.getDistance());
		values.put("status", session.getState());
		// A Boolean put into ContentValues is stored by SQLite as 1 or 0, which sessionFromCursor
		// compares with 1.
		values.put("sync", session.isSync());
		values.put("startTime", session.getStartTime());
		values.put("endTime", session.getEndTime());
		values.put("time", session.getDuration());
		values.put("challengeID", session.getChallengeID());
		// Encoded as a polyline string and turned back into points by sessionFromCursor.
		values.put("path", AppUtils.encodePolyline(session.getPathPoints()));

		// save session
		SQLiteDatabase database = openWritableDatabase();
		try {
			database.insertOrThrow("SESSION", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}


	}

	/**
	 * Maps the cursor's current row to a Session; the caller positions the cursor and closes it.
	 * activityType and goalType are narrowed to byte, so only values that fit in a byte come back
	 * unchanged.
	 */
	public final Session sessionFromCursor(Cursor cursor) {
		Session session = new Session();
		session.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		session.setName(cursor.getString(cursor.getColumnIndex("name")));
		session.setTargetMode((byte) cursor.getInt(cursor.getColumnIndex("activityType")));
		session.setTargetType((byte) cursor.getInt(cursor.getColumnIndex("goalType")));
		session.setGoalValue(cursor.getInt(cursor.getColumnIndex("goalValue")));
		session.setMilestoneFreq(cursor.getInt(cursor.getColumnIndex("milestoneFreq")));
		session.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
		session.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
		session.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
		session.setStartTime(cursor.getLong(cursor.getColumnIndex("startTime")));
		session.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
		session.setDuration(cursor.getLong(cursor.getColumnIndex("time")));
		session.setState(cursor.getInt(cursor.getColumnIndex("status")));
		int syncStatus = cursor.getInt(cursor.getColumnIndex("sync"));
		session.setSync(syncStatus == 1);
		session.setChallengeID(cursor.getInt(cursor.getColumnIndex("challengeID")));
		session.setPathPoints(AppUtils.decodePolyline(cursor.getString(cursor.getColumnIndex("path"))));
		return session;
	}

	/**
	 * @return sessions with the oldest one first
	 */
	public List<Session> getSessions() {
		List<Session> sessions = new ArrayList<>();
		SQLiteDatabase database = openReadableDatabase();
		Cursor cursor = database.query("SESSION",
				null, null, null, null, null, "endTime" + " DESC");
		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					sessions.add(sessionFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}

		// Reversing the endTime-descending list gives ascending endTime, so the earliest-ending
		// session comes first.
		Collections.reverse(sessions);
		return sessions;
	}

	/**
	 * Maps the cursor's current row to a Trail; the caller positions and closes the cursor. The
	 * TypeToken carries the generic list type Gson needs to build GeoAnnotation elements from the
	 * geoAnnotations JSON.
	 */
	public final Trail trailFromCursor(Cursor cursor) {
		Trail trail = new Trail();
		trail.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		trail.setName(cursor.getString(cursor.getColumnIndex("title")));
		trail.setPoints(AppUtils.decodePolyline(cursor.getString(cursor.getColumnIndex("points"))));
		trail.setTimeTaken(cursor.getLong(cursor.getColumnIndex("timeTaken")));
		trail.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created")));
		Type listType = new TypeToken<ArrayList<GeoAnnotation>>() {
		}.getType();
		String json = cursor.getString(cursor.getColumnIndex("geoAnnotations"));
		trail.setGeoAnnotations(new Gson().fromJson(json, listType));
		return trail;
	}

	/**
	 * @return trails with most recent one first
	 */
	public List<Trail> getTrails() {

		List<Trail> trails = new ArrayList<>();

		SQLiteDatabase database = openReadableDatabase();
		// _id is AUTOINCREMENT, so sorting it descending puts the most recently inserted trail
		// first.
		Cursor cursor = database.query("Trail",
				null, null, null, null, null, "_id" + " DESC");

		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					trails.add(trailFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return trails;
	}

	/**
	 * Replaces the Challenge row with the same id, keeping the full object as Gson JSON in the
	 * gson column.
	 */
	public void saveChallenge(Challenge challenge) {
		final long id = challenge.getChallengeId();

		// delete already existing record
		SQLiteDatabase database = openWritableDatabase();
		try {
			database.delete("Challenge",
					"challengeId" + "=?",
					new String[]{String.valueOf(id)});
		} finally {
			database.close();
		}

		ContentValues values = new ContentValues();
		values.put("gson", new Gson().toJson(challenge));
		values.put("challengeId", challenge.getChallengeId());
		//save
		database = openWritableDatabase();
		try {
			database.insertOrThrow("Challenge", null, values);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.close();
		}

	}


	/**
	 * get a list of hourly fitness data whose sync state is synced or un-synced
	 *
	 * @param syncState required sync state
	 * @return hourly fitness data
	 */
	public List<HourlyFitness> getHourlyFitnessBySync(boolean syncState) {
		// Same filter as getFitnessDataBySync, applied to the hourly table; each row's JSON is
		// parsed by hourlyFitnessFromCursor.
		List<HourlyFitness> dataList = new ArrayList<>();
		final SQLiteDatabase database = openReadableDatabase();
		Cursor cursor = database.query("HourlyFitness",
				null,
				"sync" + "=?",
				new String[]{String.valueOf(syncState ? 1 : 0)},
				null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
				do {
					dataList.add(hourlyFitnessFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return dataList;
	}

	/**
	 * Parses the json column of the cursor's current row; returns null only for a null cursor.
	 */
	public final HourlyFitness hourlyFitnessFromCursor(Cursor cursor) {
		if(cursor != null) {
			String json = cursor.getString(cursor.getColumnIndex("json"));
			return new Gson().fromJson(json, HourlyFitness.class);
		}else{
			return null;
		}
	}
}
