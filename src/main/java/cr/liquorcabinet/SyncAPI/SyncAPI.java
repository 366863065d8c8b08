package cr.liquorcabinet.SyncAPI;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The sync server's API. Paths are relative to RestConnection.BASE_URL_MULTIMEDIA, which ends in
 * a slash, so none of them starts with one.
 */
public interface SyncAPI {

    /**
     * Signs in; on HTTP 200 the response headers access-token, client and expiry open the sync.
     */
    @FormUrlEncoded
    @POST("auth/sign_in")
    Call<ResponseBody> login(@Field("email") String email, @Field("password") String password);

    /**
     * The changes whose id is above the version in syncAccess, in id order. The SyncAccess goes
     * as one query value, written as JSON by GsonStringConverterFactory.
     */
    @GET("sync")
    Call<List<ApiResponse>> syncData(@Query("sync_access") SyncAccess syncAccess);

}
