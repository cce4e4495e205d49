package calvinix.lechal.pod.retrofit.response;

/**
 * Lifetime totals of the user.
 */
public class TotalFitnessData {
    public long steps;

    public long getSteps() {
        return steps;
    }
}
