package calvinix.lechal.pod.retrofit.response;

/**
 * Lifetime totals of the user.
 */
public class TotalFitnessData {
    public int steps;

    public int getSteps() {
        return steps;
    }
}
