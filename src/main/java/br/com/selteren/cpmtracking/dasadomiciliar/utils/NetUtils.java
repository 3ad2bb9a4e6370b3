/*
 * Sends a form-encoded HTTP POST and returns the response body as a string. Parameters are
 * URL-encoded as key=value pairs joined by "&". The call logs the URL, the parameters (as JSON)
 * and the reply. Two markers stand in for failure: an empty string for a non-200 status and
 * "erroConexao" for any exception, so callers must check for both. The call blocks until the
 * server answers or a timeout expires.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetUtils {

    private static final String TAG = "_MPS_NET";

    /**
     * Blocking network I/O; on Android it must run off the main thread.
     */
    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        String resposta;
        try {
            URL url = new URL(requestURL);
            JSONObject jsonEntrada = new JSONObject(postDataParams);

            // Separa o nome do serviço da URL
            String[] dadosUrl = requestURL.split("/");
            // Uses the last non-empty path segment only as a label in the logs. split drops
            // trailing empty strings, so ".../servico/" still gives "servico".
            String nomeServico = dadosUrl[dadosUrl.length - 1];

            Log.d(TAG, "URL: " + requestURL);
            Log.d(TAG, "Saida: (" + nomeServico + ") " + jsonEntrada);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 15-second limits for both connecting and reading.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // The body is sent form-encoded. The JSON built above is used only for logging.
            writer.write(getPostDataString(postDataParams));

            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            resposta = "";
            // Any status other than 200 gives an empty string, the same as a 200 with an empty
            // body.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // readLine strips line endings, so lines are joined without newlines.
                    resposta += line;
                }
                br.close();
            }
            conn.disconnect();
            Log.d(TAG, "Retorno: (" + nomeServico + ") " + resposta);
        } catch (Exception e) {
            e.printStackTrace();
            // The catch covers a bad URL, timeouts and I/O errors, and each one returns this
            // marker text.
            resposta = "erroConexao";
        }
        return resposta;
    }

    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // HashMap iteration order is unspecified, so the parameter order can change between calls.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // A null value makes URLEncoder.encode throw, which ends up as "erroConexao" in
            // performPostCall.
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

}
