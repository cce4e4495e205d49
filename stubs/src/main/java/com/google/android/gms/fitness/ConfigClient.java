/*
 * Stand-in for Google Fit's ConfigClient (com.google.android.gms.fitness.ConfigClient, see
 * Fitness): disableFit notes that the app turned Google Fit off and answers with a successful task.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {

    ConfigClient() {
    }

    public Task<Void> disableFit() {
        Fitness.disabled = true;
        return Tasks.forResult(null);
    }
}
