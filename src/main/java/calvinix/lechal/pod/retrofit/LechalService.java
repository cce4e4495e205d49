/*
 * Declares the Retrofit calls for account, profile, contacts, friends, group journeys, firmware
 * and file download. Most post to the relative paths "user" or "navigation". Some send a whole
 * object as the request body through the configured converter; others send form-encoded fields.
 * Call methods run when executed or enqueued. The Observable ones need an RxJava call adapter on
 * the Retrofit instance and send their request when subscribed.
 */
package calvinix.lechal.pod.retrofit;

import calvinix.lechal.pod.beans.GroupJourney;
import calvinix.lechal.pod.beans.RegistrationDetails;
import calvinix.lechal.pod.server_models.ContactsCount;
import calvinix.lechal.pod.server_models.FirmwareResponse;
import calvinix.lechal.pod.server_models.Friends;
import calvinix.lechal.pod.server_models.SendContacts;
import calvinix.lechal.pod.server_models.User;

import java.util.HashMap;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LechalService {

    /**
     * registerOrValidate and fbGoogleIsLoginOrReg send the same RegistrationDetails body to the
     * same path, so the object's contents are the only difference on the wire.
     */
    @POST("user")
    Call<ResponseBody> registerOrValidate(@Body RegistrationDetails registrationDetails);

    @POST("user")
    Call<ResponseBody> fbGoogleIsLoginOrReg(@Body RegistrationDetails registrationDetails);


    /**
     * The converter serialises the map as the request body, so only the keys the caller puts in it
     * are sent.
     */
    @POST("user")
    Call<ResponseBody> updateProfile(@Body HashMap<String, String> profileFields);

    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> loginUser(@Field("email") String email, @Field("password") String password, @Field("type") String type);

    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> forgetPassword(@Field("email") String email, @Field("secretWord") String secretWord,
                            @Field("password") String password, @Field("passwordConfirm") String passwordConfirm, @Field("type") int type);

    @FormUrlEncoded
    @POST("navigation")
    Call<ResponseBody> clearNavigation(@Field("userId") String userId, @Field("type") int type);


    @POST("user")
    Call<ContactsCount> sendContacts(@Body SendContacts contacts);

    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> createProfileImage(@Field("type") String type, @Field("userId") String userId, @Field("image") String image);

    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> removePic(@Field("userId") String userId, @Field("type") int type);


    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> sendOTP(@Field("email") String email, @Field("type") int type);

    /**
     * type is a String here, unlike the int in several other calls; both are written as text in
     * the form. The reply is converted to a Friends array.
     */
    @FormUrlEncoded
    @POST("user")
    Call<Friends[]> getFriends(@Field("userId") String userId, @Field("type") String type);


    @GET
    Observable<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);


    /**
     * Returns an Observable instead of Call, so it is consumed differently from the Call-based methods.
     */
    @FormUrlEncoded
    @POST("firmware")
    Observable<FirmwareResponse> getFirmwareVersion(@Field("userId") String userId, @Field("type") int type);


    @FormUrlEncoded
    @POST("premium")
    Observable<FirmwareResponse> getPremiumVersion(@Field("userId") String userId, @Field("type") int type);


    @FormUrlEncoded
    @POST("navigation")
    Call<GroupJourney[]> groupActivityNotifications(@Field("userId") String userId, @Field("type") String type);

    /**
     * Accepts (status 2) or rejects (status 3) a group journey invite, type "114".
     */
    @FormUrlEncoded
    @POST("navigation")
    Call<ResponseBody> respondToGroupJourney(@Field("userId") String userId, @Field("type") String type,
                                             @Field("groupId") int groupId, @Field("status") int status);


    @FormUrlEncoded
    @POST("user")
    Call<User> getUser(@Field("userId") String userId, @Field("type") String type);


    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> pushIdFCM(@Field("userId") String userId, @Field("type") String type, @Field("regId") String regId, @Field("mobile") String mobile);
}
