/*
 * Builds RetrofitApi proxies whose base URL joins the urlDominio or urlDominioImg string resource
 * with pathMobile. Retrofit requires that joined URL to end in "/". The image variant goes through
 * RetrofitClientImg's cached client.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.retrofit;

import android.content.Context;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

public class ApiUtils {

    public static RetrofitApi getAPIService(Context context) {
        return RetrofitClient.getClient(context.getString(R.string.urlDominio) + context.getString(R.string.pathMobile)).create(RetrofitApi.class);
    }

    public static RetrofitApi getAPIServiceImg(Context context) {
        return RetrofitClientImg.getClient(context.getString(R.string.urlDominioImg) + context.getString(R.string.pathMobile)).create(RetrofitApi.class);
    }

}
