/*
 * Retrofit interface for two form-encoded POSTs, login and registration; registration sends the
 * password twice, and each response body maps to SportPlayer.
 */
package net.solratra.pose.model.restapi;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SportAPIs {
    @FormUrlEncoded
    @POST("/rest-auth/login/")
    Call<SportPlayer> login(@Field("username") String userName, @Field("password") String password);

    @FormUrlEncoded
    @POST("/rest-auth/registration/")
    Call<SportPlayer> registration(@Field("username") String userName, @Field("password1") String password1, @Field("password2") String password2);
}
