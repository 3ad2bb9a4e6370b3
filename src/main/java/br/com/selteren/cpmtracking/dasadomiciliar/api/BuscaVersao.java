/*
 * Asks the server whether a newer app build exists and tells a listener what to do. run() spawns a
 * thread that launches ChecaVersaoTask. Its background step posts the device id and the version
 * strings from resources, then compares the local version with the reply's ultimaVersao. Only when
 * they differ does it count pending downloads. onPostExecute maps the result string to one of the
 * BuscaVersaoListener callbacks, and urlApk carries the download link from the background step to
 * that mapping.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.download.AtualizarApp;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.download.DownloadActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.DownloadUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BuscaVersao extends JsonUtils {

    private final int mIdCel;
    private final Context mContext;
    private final BuscaVersaoListener mListenerOnExecute;
    /**
     * Written by doInBackground from the reply's urlVersao and read by onPostExecute. It is only
     * passed on after a "novaVersao" result.
     */
    private String urlApk;
    private final String PATH = "buscaVersaoDomi.php";
    private Class activity;

    public BuscaVersao(int idCel, Context context, BuscaVersaoListener listener) {
        this.mIdCel = idCel;
        this.mContext = context;
        this.mListenerOnExecute = listener;
    }

    public void run() {
        new Thread(() -> new ChecaVersaoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)).start();
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("idCel", String.valueOf(mIdCel));
        map.put("chave", mContext.getString(R.string.chaveApp));
        map.put("versaoControle", mContext.getString(R.string.versaoAtual));
        map.put("versaoApp", mContext.getString(R.string.versaoApp));

        return map;
    }

    private class ChecaVersaoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // executeOnExecutor runs onPreExecute on the thread that called it, here the thread
            // made in run(), so onLoading is not delivered on the main thread.
            mListenerOnExecute.onLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String jsonData = NetUtils.performPostCall(JsonUtils.getUrl(mContext, PATH), setHashMap());

                JSONObject json = new JSONObject(jsonData);
                if (JsonUtils.confereString(json, "dados")) {
                    JSONObject dados = new JSONObject(json.getString("dados"));

                    String versaoAtual, ultimaVersao;
                    versaoAtual = mContext.getString(R.string.versaoAtual);
                    urlApk = JsonUtils.getString(dados, "urlVersao");
                    ultimaVersao = JsonUtils.getString(dados, "ultimaVersao");

                    // Any difference counts, not only a higher value: with versaoAtual "1.3" and
                    // ultimaVersao "1.2" this still reports an update. Pending downloads take
                    // priority, so a count of 3 yields "pendentes" and the update is not offered.
                    if (!versaoAtual.equals(ultimaVersao)) {
                        //Checa as pendências apenas quando há nova atualização
                        int pendencias = DownloadUtils.countTodasPendencias(mContext);
                        if (pendencias > 0) {
                            return "pendentes";
                        }
                        return "novaVersao";
                    }
                    return "ok";
                }
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
                return "erro";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            switch (s) {
                case "pendentes":
                    mListenerOnExecute.onPendentes();
                    break;
                case "novaVersao":
                    // Devices on Android 10 (API 29, Q) or later get DownloadActivity as the
                    // screen to open; older ones get AtualizarApp.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        mListenerOnExecute.onNovaVersao(urlApk, DownloadActivity.class);
                    else
                        mListenerOnExecute.onNovaVersao(urlApk, AtualizarApp.class);
                    break;
                // Both "ok" and "erro" land here, so the listener sees the same onFinish for an
                // up-to-date app and for an unreadable reply.
                default:
                    mListenerOnExecute.onFinish();
                    break;
            }
        }
    }

    public interface BuscaVersaoListener {
        void onLoading();

        void onPendentes();

        void onNovaVersao(String url, Class activity);

        void onFinish();
    }
}
