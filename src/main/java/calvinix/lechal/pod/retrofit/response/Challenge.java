/*
 * Holds one challenge record as plain public fields with accessors, and lets Android pass it
 * between components as a Parcelable. The status field is meant to carry one of the CHALLENGE_
 * constants, though nothing here checks it. writeToParcel and the Parcel constructor form a pair:
 * they write and read the eleven fields in one fixed order, so both must change together.
 */
package calvinix.lechal.pod.retrofit.response;

import android.os.Parcel;
import android.os.Parcelable;

public class Challenge implements Parcelable {

  /**
   * Status codes for the status field. The setter accepts any int, so values outside 0 to 5 pass
   * through unchanged.
   */
  public static final int CHALLENGE_INVALID = 0;
  public static final int CHALLENGE_AWAITING = 1;
  public static final int CHALLENGE_ACCEPT = 2;
  public static final int CHALLENGE_REJECT = 3;
  public static final int CHALLENGE_COMPLETE = 4;
  public static final int CHALLENGE_QUIT = 5;


  /**
   * Android uses this to rebuild instances from a Parcel and to allocate typed arrays; it
   * delegates to the Parcel constructor.
   */
  public static final Creator<Challenge> CREATOR = new Creator<Challenge>() {
    @Override
    public Challenge createFromParcel(Parcel in) {
      return new Challenge(in);
    }

    @Override
    public Challenge[] newArray(int size) {
      return new Challenge[size];
    }
  };

  public String message;
  public int distance;
  public long time;
  public int targetValue;
  public int targetMode;
  public int calories;
  public String challengedBy;
  public int steps;
  public long challengeId;
  public int targetType;
  public int status;

  public int getCalories() {
    return calories;
  }
  public void setCalories(int calories) {
    this.calories = calories;
  }

  public long getChallengeId() {
    return challengeId;
  }
  public void setChallengeId(long challengeId) {
    this.challengeId = challengeId;
  }

  public String getChallengedBy() {
    return challengedBy;
  }
  public void setChallengedBy(String challengedBy) {
    this.challengedBy = challengedBy;
  }

  public int getDistance() {
    return distance;
  }
  public void setDistance(int distance) {
    this.distance = distance;
  }

  public String getMessage() {
    return message;
  }
  public void setMessage(String message) {
    this.message = message;
  }

  public int getStatus() {
    return status;
  }
  public void setStatus(int status) {
    this.status = status;
  }

  public int getSteps() {
    return steps;
  }
  public void setSteps(int steps) {
    this.steps = steps;
  }

  public int getTargetMode() {
    return targetMode;
  }
  public void setTargetMode(int targetMode) {
    this.targetMode = targetMode;
  }

  public int getTargetType() {
    return targetType;
  }
  public void setTargetType(int targetType) {
    this.targetType = targetType;
  }

  public int getTargetValue() {
    return targetValue;
  }
  public void setTargetValue(int targetValue) {
    this.targetValue = targetValue;
  }

  public long getTime() {
    return time;
  }
  public void setTime(long time) {
    this.time = time;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(message);
    dest.writeInt(distance);
    dest.writeLong(time);
    dest.writeInt(targetValue);
    dest.writeInt(targetMode);
    dest.writeInt(calories);
    dest.writeString(challengedBy);
    dest.writeInt(steps);
    dest.writeLong(challengeId);
    dest.writeInt(targetType);
    dest.writeInt(status);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }


  /**
   * Reads the fields back in exactly the order writeToParcel wrote them; a mismatch would shift
   * every later read onto the wrong field.
   */
  public Challenge(Parcel in) {
    this.message = in.readString();
    this.distance = in.readInt();
    this.time = in.readLong();
    this.targetValue = in.readInt();
    this.targetMode = in.readInt();
    this.calories = in.readInt();
    this.challengedBy = in.readString();
    this.steps = in.readInt();
    this.challengeId = in.readLong();
    this.targetType = in.readInt();
    this.status = in.readInt();
  }
}
