/*
 * Holds one activity session, filled from JSON by Gson under the serialized names below or rebuilt
 * from a Parcel. Two numeric values travel as strings, the goal in sessionTarget and the progress
 * in percent, and their getters parse them on demand, returning 0 when empty. The route arrives as
 * a JSON string in path, and setPath parses it into pathPoints. writeToParcel and the Parcel
 * constructor carry both of these fields in one fixed order. CREATED_ORDER sorts sessions newest
 * first by endTime.
 */
package calvinix.lechal.pod.retrofit.response;

import android.os.Parcel;
import android.os.Parcelable;

import app.sync.StringListTypeToken;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import calvinix.lechal.pod.location_data_models.LatLng;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Session implements Parcelable {

  /**
   * Values meant for the state field; setState accepts any int without checking it.
   */
  public static final int STATE_INVALID = 0;
  public static final int STATE_PENDING = 1;
  public static final int STATE_ACCEPT = 2;
  public static final int STATE_REJECT = 3;
  public static final int STATE_COMPLETED = 4;
  public static final int STATE_STOPPED = 5;
  public static final int STATE_ACTIVE = 6;
  public static final int STATE_PAUSED = 7;
  public static final int STATE_PODS_OFFLINE = 8;
  public static final int STATE_PODS_ONLINE = 9;


  public static final Creator<Session> CREATOR = new Creator<Session>() {
    @Override
    public Session createFromParcel(Parcel in) {
      return new Session(in);
    }

    @Override
    public Session[] newArray(int size) {
      return new Session[size];
    }
  };

  @SerializedName("sessionId")
  public long id = 0;

  /**
   * The JSON key created_at fills endTime, which CREATED_ORDER sorts on.
   */
  @SerializedName("created_at")
  public long endTime;

  @SerializedName("time")
  public long duration;

  @SerializedName("sessionTitle")
  public String name;

  public long challengeID;
  public long startTime;
  public int targetMode;
  public int targetType;
  public String sessionTarget;
  public int milestoneFreq;
  public String percent;

  public List<LatLng> pathPoints;

  public int steps;
  public float calories;
  public int distance;
  public int state;
  public boolean sync;


  /**
   * JSON list of "lat,lng" strings; parsed into pathPoints by setPath.
   */
  public String path;


  public Session() {
  }

  public float getCalories() {
    return calories;
  }

  public long getChallengeID() {
    return challengeID;
  }

  public int getDistance() {
    return distance;
  }

  public long getDuration() {
    return duration;
  }

  public long getEndTime() {
    return endTime;
  }

  /**
   * Returns 0 for a null or empty target; any other text must parse as a float, or Float.valueOf
   * throws NumberFormatException. A value stored by setGoalValue round-trips: 5.0f is kept as
   * "5.0" and read back as 5.0.
   */
  public float getGoalValue() {
    if (sessionTarget != null && !sessionTarget.isEmpty()) {
      return Float.valueOf(sessionTarget);
    } else {
      return 0;
    }
  }

  public long getId() {
    return id;
  }

  public int getMilestoneFreq() {
    return milestoneFreq;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  /**
   * A null list yields a new empty list on each call, so items added to that list are not kept on
   * the session.
   */
  public List<LatLng> getPathPoints() {
    if (pathPoints == null) {
      return new ArrayList<>();
    }
    return pathPoints;
  }

  public String getPercent() {
    return percent;
  }

  /**
   * Parses percent as an int, so text written by setProgress round-trips. A decimal such as "42.5"
   * stored through setPercent makes Integer.parseInt throw NumberFormatException.
   */
  public int getProgress() {
    if (percent != null && !percent.isEmpty()) {
      return Integer.parseInt(percent);
    } else {
      return 0;
    }
  }

  public String getSessionTarget() {
    return sessionTarget;
  }

  public long getStartTime() {
    return startTime;
  }

  public int getState() {
    return state;
  }

  public int getSteps() {
    return steps;
  }

  public int getTargetMode() {
    return targetMode;
  }

  public int getTargetType() {
    return targetType;
  }

  public boolean isSync() {
    return sync;
  }

  public void setCalories(float calories) {
    this.calories = calories;
  }

  public void setChallengeID(long challengeID) {
    this.challengeID = challengeID;
  }

  public void setDistance(int distance) {
    this.distance = distance;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setGoalValue(float goal) {
    sessionTarget = String.valueOf(goal);
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMilestoneFreq(int milestoneFreq) {
    this.milestoneFreq = milestoneFreq;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The path must be a non-null JSON array of "lat,lng" strings. For example, ["12.5, 77.6"]
   * becomes one LatLng(12.5, 77.6) after splitting on the comma and trimming. An entry without a
   * comma throws ArrayIndexOutOfBoundsException, and non-numeric text throws
   * NumberFormatException.
   */
  public void setPath(String path) {
    this.path = path;
    Type t = new StringListTypeToken().getType();
    List<String> locations = new Gson().fromJson(path, t);
    List<LatLng> pathPoints = new ArrayList<>();
    for (String pointString : locations) {
      String[] pointArr = pointString.split(",");
      Double latitude = Double.valueOf(pointArr[0].trim());
      Double longitude = Double.valueOf(pointArr[1].trim());
      pathPoints.add(new LatLng(latitude, longitude));
    }
    // This is assigned only after every entry parses, so a failing entry leaves the old pathPoints
    // while path already holds the new text.
    this.pathPoints = pathPoints;
  }

  public void setPathPoints(List<LatLng> pathPoints) {
    this.pathPoints = pathPoints;
  }

  public void setPercent(String percent) {
    this.percent = percent;
  }

  public void setProgress(int percent) {
    this.percent = String.valueOf(percent);
  }

  public void setSessionTarget(String sessionTarget) {
    this.sessionTarget = sessionTarget;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setState(int state) {
    this.state = state;
  }

  public void setSteps(int steps) {
    this.steps = steps;
  }

  public void setSync(boolean sync) {
    this.sync = sync;
  }

  public void setTargetMode(int targetMode) {
    this.targetMode = targetMode;
  }

  public void setTargetType(int targetType) {
    this.targetType = targetType;
  }

  /**
   * Long.compare with b before a puts the larger endTime first, so 200 sorts ahead of 100.
   */
  public static final Comparator<Session> CREATED_ORDER = (a, b) -> {
    return Long.compare(b.getEndTime(), a.getEndTime()); // recent first
  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(name);
    dest.writeInt(targetMode);
    dest.writeInt(targetType);
    dest.writeString(sessionTarget);
    dest.writeInt(milestoneFreq);
    dest.writeInt(steps);
    dest.writeFloat(calories);
    dest.writeInt(distance);
    dest.writeInt(state);
    dest.writeByte((byte) (sync ? 1 : 0));
    dest.writeLong(startTime);
    dest.writeLong(endTime);
    dest.writeLong(duration);
    dest.writeLong(challengeID);
    dest.writeTypedList(pathPoints);
    dest.writeString(percent);
    dest.writeString(path);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Reads the fields in the same order writeToParcel wrote them. pathPoints comes back null when
   * it was written null, which getPathPoints hides behind an empty list.
   */
  public Session(Parcel in) {
    id = in.readLong();
    name = in.readString();
    targetMode = in.readInt();
    targetType = in.readInt();
    sessionTarget = in.readString();
    milestoneFreq = in.readInt();
    steps = in.readInt();
    calories = in.readFloat();
    distance = in.readInt();
    state = in.readInt();
    sync = in.readByte() != 0;
    startTime = in.readLong();
    endTime = in.readLong();
    duration = in.readLong();
    challengeID = in.readLong();
    pathPoints = in.createTypedArrayList(LatLng.CREATOR);
    percent = in.readString();
    path = in.readString();
  }
}
