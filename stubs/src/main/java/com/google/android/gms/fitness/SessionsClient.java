/*
 * Stand-in for Google Fit's SessionsClient (com.google.android.gms.fitness.SessionsClient, see
 * Fitness): insertSession keeps the request and answers with a successful task.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SessionsClient {

    SessionsClient() {
    }

    public Task<Void> insertSession(SessionInsertRequest request) {
        Fitness.insertedSessions.add(request);
        return Tasks.forResult(null);
    }
}
