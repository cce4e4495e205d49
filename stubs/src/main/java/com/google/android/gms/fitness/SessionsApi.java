/*
 * Stand-in for Google Fit's SessionsApi (com.google.android.gms.fitness.SessionsApi, see Fitness):
 * insertSession keeps the request and answers success.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

public class SessionsApi {

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        Fitness.insertedSessions.add(request);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
