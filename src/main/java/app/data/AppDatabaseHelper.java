/*
 * Defines the app's SQLite database file at schema version 2 and creates seven tables on first
 * open: places (Tags), trails, daily fitness, workout sessions, challenges, hourly fitness and
 * group journeys. Most tables keep the whole object as JSON beside a few plain columns used as
 * keys, filters or sort orders. Upgrading changes no table; coming from version 1 it only
 * schedules a background job.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.job.UpdatePreviousSessionsJob;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    public AppDatabaseHelper(Context context) {
        // Opening a database stored at version 1 with this version 2 is what makes
        // SQLiteOpenHelper call onUpgrade below.
        super(context, "calvinix.lechal.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE Tags ("
                + "placeId TEXT PRIMARY KEY,"
                + "address TEXT,"
                + "mockTitle TEXT,"
                + "type INTEGER,"
                + "synced INTEGER,"
                + "json TEXT,"
                + "serverId INTEGER,"
                + "updated BIGINT "
                + ")");


        db.execSQL("CREATE TABLE Trail ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "points TEXT,"
                + "timeTaken BIGINT,"
                + "created BIGINT,"
                + "geoAnnotations TEXT "
                + ")");

        // fitnessID holds the day value, and as primary key it allows one row per day;
        // LocalDataStore deletes before inserting to replace it.
        db.execSQL("CREATE TABLE Fitness ("
                + "fitnessID BIGINT PRIMARY KEY,"
                + "json TEXT,"
                + "updated BIGINT,"
                + "sync INTEGER DEFAULT 0 "
                + ")");

        // Sessions are stored column by column rather than as JSON; path holds an encoded
        // polyline.
        db.execSQL("CREATE TABLE SESSION ("
                + "_id INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "activityType INTEGER,"
                + "goalType INTEGER,"
                + "goalValue INTEGER,"
                + "milestoneFreq INTEGER,"
                + "steps INTEGER,"
                + "calories INTEGER,"
                + "time INTEGER,"
                + "distance INTEGER,"
                + "startTime BIGINT,"
                + "endTime BIGINT,"
                + "status INTEGER,"
                + "sync INTEGER,"
                + "challengeID INTEGER,"
                + "path TEXT "
                + ")");


        // row = challengeID
        db.execSQL("CREATE TABLE Challenge ("
                + "challengeId BIGINT PRIMARY KEY,"
                + "gson TEXT "
                + ")");
        // Unlike Fitness, fitnessID has no key constraint here, so several rows may share one id.
        db.execSQL("CREATE TABLE HourlyFitness ("
                + "fitnessID BIGINT,"
                + "json TEXT,"
                + "updated BIGINT,"
                + "sync INTEGER DEFAULT 0 "
                + ")");
        // Group journey invites, one row per groupId (GroupJourneyStore).
        db.execSQL("CREATE TABLE CreateGroupJourney ("
                + "groupId INTEGER PRIMARY KEY,"
                + "groupStatus INTEGER,"
                + "json TEXT,"
                + "created BIGINT "
                + ")");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a move from version 1 does anything, and it schedules UpdatePreviousSessionsJob
        // rather than altering tables; any other pair of versions is a no-op.
        if (oldVersion == 1) {
            UpdatePreviousSessionsJob.Companion.schedule();
        }
    }
}
