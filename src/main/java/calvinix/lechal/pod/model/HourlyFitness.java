/*
 * Holds one hour's distance, steps, calories and time along with its date and hour, all set by the
 * constructor. It also carries a sync flag, the only field with a setter.
 */
package calvinix.lechal.pod.model;

/**
 * One hour of pod fitness data, kept as JSON in the HourlyFitness table until it is synced.
 */
public class HourlyFitness {
    public int formattedDate;
    public int hour;
    public int distance;
    public int steps;
    public int calories;
    public int time;
    /**
     * The constructor leaves this flag out, so a new record starts as false until setSync changes
     * it.
     */
    public boolean sync;

    public HourlyFitness(int formattedDate, int hour, int distance, int steps, int calories, int time) {
        this.formattedDate = formattedDate;
        this.hour = hour;
        this.distance = distance;
        this.steps = steps;
        this.calories = calories;
        this.time = time;
    }

    public int getFormattedDate() {
        return formattedDate;
    }

    public int getHour() {
        return hour;
    }

    public int getDistance() {
        return distance;
    }

    public int getSteps() {
        return steps;
    }

    public int getCalories() {
        return calories;
    }

    public int getTime() {
        return time;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
