/*
 * Declares the Retrofit calls for fitness features: daily and hourly activity sync, totals,
 * sessions, challenges, achievements, feed and notifications. Each method sends a form-encoded
 * POST, all to the relative path "fitness" except markChallengeNotificationsAsRead, which posts to
 * "user". Because they share a path, only the fields sent, above all the caller-supplied type, set
 * one request apart from another. Each returns a Retrofit Call that sends nothing until executed
 * or enqueued. Its body is converted to the declared type by the converter configured on the
 * Retrofit instance, and Retrofit leaves out any @Field whose value is null.
 */
package calvinix.lechal.pod.retrofit;

import calvinix.lechal.pod.beans.Achievement;
import calvinix.lechal.pod.retrofit.response.Acknowledgement;
import calvinix.lechal.pod.retrofit.response.ChallengeNotification;
import calvinix.lechal.pod.retrofit.response.FitnessData;
import calvinix.lechal.pod.retrofit.response.FitnessFeed;
import calvinix.lechal.pod.retrofit.response.Session;
import calvinix.lechal.pod.retrofit.response.SessionStatus;
import calvinix.lechal.pod.retrofit.response.TotalFitnessData;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FitnessService {

    /**
     * data goes out as one string field, so the caller must pack the day's values into a single
     * string first.
     */
    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> syncDailyFitnessData(@Field("userId") String userId
            , @Field("type") int type, @Field("data") String data);


    /**
     * Differs from the daily sync by adding a timeId field and the dailyGoal, sent as a number in
     * the form.
     */
    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> syncHourlyFitnessData(@Field("userId") String userId
            , @Field("type") int type, @Field("timeId") String timeId
            , @Field("data") String data, @Field("dailyGoal") long dailyGoal);


    /**
     * Fetches data for the given timeId over the same POST path; the reply is converted to a list
     * of FitnessData.
     */
    @FormUrlEncoded
    @POST("fitness")
    Call<List<FitnessData>> getDailyFitnessData(@Field("userId") String userId
            , @Field("type") int type, @Field("timeId") String timeId);


    @FormUrlEncoded
    @POST("fitness")
    Call<TotalFitnessData> getTotalFitnessData(@Field("userId") String userId, @Field("type") int type
    );


    @FormUrlEncoded
    @POST("fitness")
    Call<SessionStatus> saveSession(@Field("userId") String userId, @Field("type") int type,
                                    @Field("sessionTitle") String sessionTitle, @Field("sessionMessage") String sessionMessage,
                                    @Field("targetMode") int targetMode, @Field("targetType") int targetType,
                                    @Field("calories") long calories, @Field("distance") long distance,
                                    @Field("time") long time, @Field("steps") long steps, @Field("percent") int locateOnMapFlag,
                                    @Field("sessionTarget") long sessionTarget, @Field("path") String path);

    /**
     * session_id is sent under the key "sessionId", and action travels as a separate int field
     * alongside type.
     */
    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> deleteSession(@Field("userId") String userId, @Field("type") int type,
                                        @Field("action") int action, @Field("sessionId") long session_id);

    @FormUrlEncoded
    @POST("fitness")
    Call<SessionStatus> respondToChallenge(@Field("userId") String userId, @Field("type") int type,
                                           @Field("challengeId") long challengeId, @Field("status") int status);

    @FormUrlEncoded
    @POST("fitness")
    Call<Session> sendChallenge(@Field("userId") String userId, @Field("type") int type,
                                @Field("sessionId") long sessionId, @Field("friendId") String friendId);


    @FormUrlEncoded
    @POST("fitness")
    Call<List<Session>> getSessions(@Field("userId") String userId, @Field("type") int type);


    @FormUrlEncoded
    @POST("fitness")
    Call<List<Achievement>> getAchievements(@Field("userId") String userId, @Field("type") int type);


    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> saveAchievement(@Field("userId") String userId, @Field("type") int type,
                                          @Field("targetType") int targetType, @Field("targetValue") long targetValue);


    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> clearAchievements(@Field("userId") String userId, @Field("type") int type);

    @FormUrlEncoded
    @POST("fitness")
    Call<List<FitnessFeed>> getFitnessFeed(@Field("userId") String userId, @Field("type") int type);

    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> clearFitnessFeed(@Field("userId") String userId, @Field("type") int type);

    /**
     * Sends both the challenge id and the session id it refers to, plus an int status.
     */
    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> submitChallengeResult(@Field("userId") String userId, @Field("type") int type,
                                                @Field("challengeId") long challengeId,
                                                @Field("sessionId") long sessionId,
                                                @Field("status") int status);

    @FormUrlEncoded
    @POST("fitness")
    Call<List<ChallengeNotification>> getChallengeNotifications(@Field("userId") String userId, @Field("type") int type);

    /**
     * Posts to "user", not "fitness", although every other challenge call here uses "fitness".
     */
    @FormUrlEncoded
    @POST("user")
    Call<Acknowledgement> markChallengeNotificationsAsRead(@Field("userId") String userId, @Field("type") int type
            , @Field("notification_id") String notificationId);

    @FormUrlEncoded
    @POST("fitness")
    Call<Acknowledgement> clearChallengeNotifications(@Field("userId") String userId, @Field("type") int type);

    /**
     * Sends no userId or type field and returns the raw ResponseBody, which the caller must read
     * and close itself.
     */
    @FormUrlEncoded
    @POST("fitness")
    Call<ResponseBody> createElevationFile(@Field("sessionId") String sessionId,
                                 @Field("session") String session, @Field("path") String path);
}
