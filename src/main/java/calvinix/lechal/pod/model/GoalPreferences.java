/*
 * Holds four int goal settings (mode, type, value and milestone) set together by the constructor.
 * The fields are public and non-final, so code can change them after construction.
 */
package calvinix.lechal.pod.model;

public class GoalPreferences {

    public int goalMode;
    public int goalType;
    public int goalValue;
    public int milestoneValue;

    public GoalPreferences(int goalMode, int goalType, int goalValue, int milestoneValue) {
        this.goalMode = goalMode;
        this.goalType = goalType;
        this.goalValue = goalValue;
        this.milestoneValue = milestoneValue;
    }

    public int getGoalMode() {
        return goalMode;
    }

    public int getGoalType() {
        return goalType;
    }

    public int getGoalValue() {
        return goalValue;
    }

    public int getMilestoneValue() {
        return milestoneValue;
    }
}
