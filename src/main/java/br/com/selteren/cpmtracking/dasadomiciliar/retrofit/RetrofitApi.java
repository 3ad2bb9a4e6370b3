/*
 * Declares the form-encoded POST endpoints, each resolved against the client's base URL. Every map
 * entry is sent as one form field, and the response body comes back as a raw String.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.retrofit;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitApi {
    @FormUrlEncoded
    @POST("ativaCel.php")
    Call<String> ativaCel(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("buscaPontosDomi.php")
    Call<String> buscaPonto(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("syncChecklistVeicularDomi.php")
    Call<String> syncChecklistVeicularDomi(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("syncFotoDomi.php")
    Call<String> syncFoto(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST("syncSolicitacaoDomi.php")
    Call<String> syncSolicitacao(@FieldMap HashMap<String, String> map);
}
