/*
 * Declares form-encoded Retrofit POSTs to the "navigation" path for saving, listing, updating and
 * deleting tags. Each returns the raw ResponseBody, so callers parse the reply and close it.
 */
package calvinix.lechal.pod.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NavigationService {

    @FormUrlEncoded
    @POST("navigation")
    Call<ResponseBody> saveTag(@Field("userId") String userId, @Field("type") int type,
                          @Field("geoName") String geoName, @Field("location") String location,
                          @Field("subType") int subType, @Field("tagName") String tagName);


    @FormUrlEncoded
    @POST("navigation")
    Call<ResponseBody> getTags(@Field("userId") String userId, @Field("type") int type);


    /**
     * action is a String here; updateTag and deleteTag both pick the tag by its int tagId.
     */
    @FormUrlEncoded
    @POST("navigation")
    Call<ResponseBody> updateTag(@Field("userId") String userId, @Field("type") int type, @Field("action") String action,
                       @Field("tagId") int tagId, @Field("tagName") String tagName);


    @FormUrlEncoded
    @POST("navigation")
    Call<ResponseBody> deleteTag(@Field("userId") String userId, @Field("type") int type, @Field("action") String action, @Field("tagId") int tagId);

}
