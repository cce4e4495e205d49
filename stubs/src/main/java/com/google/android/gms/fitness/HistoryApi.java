/*
 * Stand-in for Google Fit's HistoryApi (com.google.android.gms.fitness.HistoryApi, see Fitness):
 * insertData keeps the data set and answers success.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public class HistoryApi {

    public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        Fitness.insertedDataSets.add(dataSet);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
