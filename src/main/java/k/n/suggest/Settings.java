/*
 * Immutable bundle of suggester tuning values, built once in LogManager from parsed string
 * defaults and read by DefaultSuggester and PrefixIndex. toString prints every stored field and
 * shows the user location words through Arrays.toString rather than the array reference.
 */
package k.n.suggest;

import java.util.Arrays;

import k.n.suggest.distance.OperationCosts;

public class Settings
{
    /**
     * Alternatives each word may contribute; the default is 140.
     */
    public final int alternativesPerWord;
    /**
     * Number of suggestions to return; the default is 20.
     */
    public final int noSuggestions;
    /**
     * PrefixIndex reads the near and far substitution costs from here.
     */
    public final OperationCosts editOperationCosts;
    public final int reorderingPenalty;
    public final int endingChangePenalty;
    /**
     * Upper bound on algorithm calls; the default is 1200.
     */
    public final int maxAlgorithmCalls;
    /**
     * Words of the user location; DefaultSuggester reads entries 0 to 2.
     */
    public final String[] userLocationW3w;
    /**
     * Exponent and weight pairs for user and road distance: the defaults are 1.1 and 5 for the
     * user, 1.3 and 3.5 for the road.
     */
    public final double logDUserExponent;
    public final double userDistanceWeight;
    public final double logDRoadExponent;
    public final double roadDistanceWeight;
    /**
     * Already multiplied by 1000 in LogManager, giving 5.0E11 by default; the penalty defaults to
     * 9999.
     */
    public final double hardDistanceThreshold;
    public final double hardDistancePenalty;

    public Settings(
            int alternativesPerWord,
            int noSuggestions,
            OperationCosts editOperationCosts,
            int reorderingPenalty,
            int endingChangePenalty,
            int maxAlgorithmCalls,
            String[] userLocationW3w,
            double logDUserExponent,
            double userDistanceWeight,
            double logDRoadExponent,
            double roadDistanceWeight,
            double hardDistanceThreshold,
            double hardDistancePenalty,
            int nearbyCityThreshold)
    {
        this.alternativesPerWord = alternativesPerWord;
        this.noSuggestions = noSuggestions;
        this.editOperationCosts = editOperationCosts;
        this.reorderingPenalty = reorderingPenalty;
        this.endingChangePenalty = endingChangePenalty;
        this.maxAlgorithmCalls = maxAlgorithmCalls;
        // The array is stored as given, without a copy.
        this.userLocationW3w = userLocationW3w;
        this.logDUserExponent = logDUserExponent;
        this.userDistanceWeight = userDistanceWeight;
        this.logDRoadExponent = logDRoadExponent;
        this.roadDistanceWeight = roadDistanceWeight;
        this.hardDistanceThreshold = hardDistanceThreshold;
        this.hardDistancePenalty = hardDistancePenalty;
    }

    @Override
    public String toString()
    {
        return "Settings{" +
                "alternativesPerWord=" + alternativesPerWord +
                ", noSuggestions=" + noSuggestions +
                ", editOperationCosts=" + editOperationCosts +
                ", reorderingPenalty=" + reorderingPenalty +
                ", endingChangePenalty=" + endingChangePenalty +
                ", maxAlgorithmCalls=" + maxAlgorithmCalls +
                ", userLocationW3w=" + Arrays.toString(userLocationW3w) +
                ", logDUserExponent=" + logDUserExponent +
                ", userDistanceWeight=" + userDistanceWeight +
                ", logDRoadExponent=" + logDRoadExponent +
                ", roadDistanceWeight=" + roadDistanceWeight +
                ", hardDistanceThreshold=" + hardDistanceThreshold +
                ", hardDistancePenalty=" + hardDistancePenalty +
                '}';
    }
}
