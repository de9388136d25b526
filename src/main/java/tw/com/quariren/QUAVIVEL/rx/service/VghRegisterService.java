/*
 * Declares Retrofit HTTP endpoints, each a form-url-encoded POST whose path is resolved against
 * the Retrofit base URL and whose @Field names become the form keys. The two register lookups
 * return the body as a String. The billing and password calls return Gson JsonElement, the type
 * JsonOrStringConverterFactory converts.
 */
package tw.com.quariren.QUAVIVEL.rx.service;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface VghRegisterService {

    @FormUrlEncoded
    @POST("MobileWeb/register/find")
    Call<String> postRegisterCSV(@Field("id") String id, @Field("selMonth") int selMonth, @Field("selDay") int selDay, @Field("phoneNum") String phoneNum);

    /**
     * Same as postRegisterCSV without the phone number field.
     */
    @FormUrlEncoded
    @POST("MobileWeb/register/firstfind")
    Call<String> postFirstRegisterCSV(@Field("id") String id, @Field("selMonth") int selMonth, @Field("selDay") int selDay);

    @FormUrlEncoded
    @POST("MobileWeb/finance/findBilList3")
    Call<JsonElement> postBilListJson(@Field("phonetype") String phoneType
            , @Field("id") String id
            , @Field("birthdate") String birthDate
            , @Field("phonenum") String phoneNum);

    @FormUrlEncoded
    @POST("MobileWeb/ispwd")
    Call<JsonElement> postIspwdJson(@Field("pid") String pid);

    @FormUrlEncoded
    @POST("MobileWeb/checkpwd")
    Call<JsonElement> postCheckpwdJson(@Field("pid") String pid
            , @Field("pwd") String pwd);

}
