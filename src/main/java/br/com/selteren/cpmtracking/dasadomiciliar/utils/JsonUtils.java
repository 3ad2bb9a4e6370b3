/*
 * Helpers for reading server JSON replies: they build service URLs from string resources and read
 * keys that may be missing, empty or the text "null". They also hold the reply field names and
 * status values, plus toast helpers. Read helpers fall back to 0 or "" instead of throwing when a
 * key is absent.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;
import android.widget.Toast;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    //STRING
    public static final String STR_RETORNO = "retorno";
    public static final String STR_MENSAGEM = "msg";

    //RETORNO
    public static final String RETORNO_OK = "ok";
    public static final String RETORNO_ERRO = "erro";

    public static String getUrl(Context ctx, String pathUrl) {
        // Joins the domain, the mobile path and the service path with no separators added, so the
        // resources must supply any slashes.
        return ctx.getString(R.string.urlDominio) + ctx.getString(R.string.pathMobile) + pathUrl;
    }

    /**
     * These toast helpers are instance methods, unlike the static ones, so they need an instance
     * or a subclass.
     */
    protected void toast(Context context, String msg) {
        toast(context, msg, false);
    }

    protected void toast(Context context, String msg, boolean longo) {
        int duracao = Toast.LENGTH_SHORT;
        if (longo) {
            duracao = Toast.LENGTH_LONG;
        }
        Toast.makeText(context, msg, duracao).show();
    }

    public static int getInt(JSONObject json, String key) throws JSONException {
        // Returns 0 when the key is missing, null or empty. A non-numeric text value still makes
        // getInt throw JSONException.
        if (json.has(key) && confereString(json, key)) {
            return json.getInt(key);
        } else {
            return 0;
        }
    }

    public static String getString(JSONObject json, String key) throws JSONException {
        if (json.has(key) && confereString(json, key)) {
            return json.getString(key);
        } else {
            return "";
        }
    }

    public static boolean confereString(JSONObject json, String key) throws JSONException {
        // With org.json, getString turns a JSON null into the text "null", which is why that text
        // is treated as absent.
        return json.has(key) && !json.getString(key).equals("null") && !json.getString(key).equals("");
    }

    public static boolean confereInt(JSONObject json, String key) throws JSONException {
        // Throws JSONException when the value is present but not numeric, for example "abc".
        return json.has(key) && json.getInt(key) != 0;
    }

    public static boolean confirmaUm(JSONObject json, String key) throws JSONException {
        // Reading the value as text means both the number 1 and the string "1" count. Any other
        // value, such as "true" or 2, gives false.
        return json.has(key) && !json.getString(key).equals("null") && !json.getString(key).equals("") && json.getString(key).equals("1");
    }

}
