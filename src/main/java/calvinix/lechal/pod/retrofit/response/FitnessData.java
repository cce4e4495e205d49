/*
 * Holds one day's activity totals, built from a JSON response, by the field constructor, or from a
 * raw byte record. The byte constructor picks a layout from byte 18, then decodes steps, distance,
 * time and calories through the two static helpers. byteToFloat reads four bytes little-endian,
 * while byteToInt folds bytes with the first one most significant. isValid rejects a record in
 * which any counter came out negative.
 */
package calvinix.lechal.pod.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FitnessData implements Serializable {


 public FitnessData(long day, int distance, int calories, int steps, long time, boolean sync) {
        this.day = day;
        this.distance = distance;
        this.cal = calories;
        this.steps = steps;
        this.time = time;
        this.sync = sync;
    }



    /**
     * Reads the first four bytes as a little-endian IEEE float; ByteBuffer throws
     * BufferUnderflowException if fewer than four are given.
     */
    public static float byteToFloat(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        float value = buffer.getFloat();
        return value;
    }

    /**
     * Because multiplier is 1 only on the first pass, when total is still 0, each later byte
     * shifts the running total up by one byte: {0x01, 0x02} gives 1, then 1*256+2 = 258. Bytes are
     * signed in Java, so negative ones get 256 added to map them to 0 to 255.
     */
    public static int byteToInt(byte[] data) {
        int total = 0;
        int multiplier = 1;
        for (byte b : data) {
            total *= multiplier;
            total += b < 0 ? b + 256 : b;
            multiplier = 256;
        }
        return total;
    }


    /**
     * A null array leaves every field at its default. A non-null array needs at least 19 bytes, or
     * indexing throws ArrayIndexOutOfBoundsException. Byte 18 is signed, so 0x80 to 0xFF count as
     * negative and take the float layout.
     */
    public FitnessData(byte[] fitnessData) {
        if (fitnessData != null) {
            // byte 18 above 0xF: steps are a two-byte integer, otherwise a four-byte float
            if (fitnessData[18] > 0xF) {
                this.steps = Math.round(byteToInt(new byte[]{
                        fitnessData[2],
                        fitnessData[3],
                }));
                // The cast truncates toward zero, so a decoded 12.9 becomes 12.
                this.distance = (int) (byteToFloat(new byte[]{
                        fitnessData[6],
                        fitnessData[7],
                        fitnessData[8],
                        fitnessData[9],
                }));
                // The decoded float is divided by 60 and rounded; for example, 125.0 gives 2.08
                // and then 2.
                this.time = Math.round(byteToFloat(new byte[]{
                        fitnessData[10],
                        fitnessData[11],
                        fitnessData[12],
                        fitnessData[13]
                }) / 60.0);
                this.cal = byteToFloat(new byte[]{
                        fitnessData[14],
                        fitnessData[15],
                        fitnessData[16],
                        fitnessData[17]
                });
            } else {

                this.steps = Math.round(byteToFloat(new byte[]{
                        fitnessData[2],
                        fitnessData[3],
                        fitnessData[4],
                        fitnessData[5]
                }));
                this.distance = (int) (byteToFloat(new byte[]{
                        fitnessData[6],
                        fitnessData[7],
                        fitnessData[8],
                        fitnessData[9],
                }));
                this.time = Math.round(byteToFloat(new byte[]{
                        fitnessData[10],
                        fitnessData[11],
                        fitnessData[12],
                        fitnessData[13]
                }) / 60.0);
                this.cal = byteToFloat(new byte[]{
                        fitnessData[14],
                        fitnessData[15],
                        fitnessData[16],
                        fitnessData[17]
                });
            }
        }
    }

    public long day;
    public int distance;


    /**
     * Gson reads and writes this field under the JSON key calories.
     */
    @SerializedName("calories")
    public float cal;
    public int steps;
    public long time;
    public boolean sync;
    public String dailyGoal;

    public String getDailyGoal() {
        return dailyGoal;
    }

    public void setDailyGoal(String dailyGoal) {
        this.dailyGoal = dailyGoal;
    }

    public long getDay() {
        return day;
    }
    public void setDay(long day) {
        this.day = day;
    }
    public int getDistance() {
        return distance;
    }
    public void setDistance(int distance) {
        this.distance = distance;
    }
    public float getCal() {
        return cal;
    }
    public void setCal(float cal) {
        this.cal = cal;
    }
    public int getSteps() {
        return steps;
    }
    public void setSteps(int steps) {
        this.steps = steps;
    }
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public FitnessData() {
    }

    /**
     * Checks distance, calories, steps and time in turn and returns false at the first negative
     * one; zero counts as valid.
     */
    public boolean isValid() {
        boolean result = true;
        if (getDistance() < 0) {
            result = false;
        } else if (getCal() < 0) {
            result = false;
        } else if (getSteps() < 0) {
            result = false;
        } else if (getTime() < 0) {
            result = false;
        }
        return result;
    }
}
