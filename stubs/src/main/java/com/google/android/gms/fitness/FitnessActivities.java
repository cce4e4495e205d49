/*
 * Stand-in for Google Fit's activity names (com.google.android.gms.fitness.FitnessActivities, see
 * Fitness): the three a workout session can be.
 */
package com.google.android.gms.fitness;

public class FitnessActivities {
    public static final String WALKING = "walking";
    public static final String RUNNING = "running";
    public static final String BIKING = "biking";
}
