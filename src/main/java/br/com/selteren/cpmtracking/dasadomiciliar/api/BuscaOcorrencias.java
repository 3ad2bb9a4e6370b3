/*
 * Refreshes the local table of occurrences from the server. run starts an AsyncTask that posts the
 * stored idCel to buscaOcorrencias.php through NetUtils and parses the JSON reply. When the
 * reply's "ocorrencias" field passes confereString, it deletes every stored occurrence and inserts
 * the ones received. onPostExecute then reports to the listener on the main thread with a Bundle
 * whose "retorno" is "ok" or "erro". Unlike the other requests, it does not call onLoading.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.Ocorrencia;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.NetUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaOcorrencias extends JsonUtils {
    /**
     * Passed to the inherited getUrl to build the full address of the request.
     */
    private final String PATH = "buscaOcorrencias.php";

    private final Context mContext;
    private final ListenerOnExecute mListenerOnExecute;

    private final SharedUtils sp;

    public BuscaOcorrencias(Context context, ListenerOnExecute listenerOnExecute) {
        this.mContext = context;
        this.mListenerOnExecute = listenerOnExecute;
        this.sp = new SharedUtils(context);
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> hash = new HashMap<>();
        // Read from SharedUtils each time the request is built.
        hash.put("idCel", String.valueOf(sp.getIdCel()));
        return hash;
    }

    public void run() {
        new SyncOcorrenciasTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class SyncOcorrenciasTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String response = NetUtils.performPostCall(getUrl(mContext, PATH), setHashMap());
                JSONObject jsonObject = new JSONObject(response);

                // If the field fails this check, the stored occurrences stay as they are and the
                // result is still "ok".
                if (confereString(jsonObject, "ocorrencias")) {
                    // The delete happens before the entries are parsed. A JSONException on entry i
                    // leaves only entries 0 to i-1 in the table and reports "erro".
                    OcorrenciaModel.deletarTodos(mContext);
                    JSONArray jsonArray = jsonObject.getJSONArray("ocorrencias");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Ocorrencia o = new Ocorrencia(
                                getInt(obj,"idOcorrencia"),
                                getString(obj,"ocorrencia"),
                                getInt(obj,"tipo")
                        );
                        OcorrenciaModel.inserir(mContext, o);
                    }
                }
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
                return "erro";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the listener gets onFinish there.
            if (result.equals("ok")) {
                informarSucesso("Ocorrencias Sincronizadas!");
            } else {
                informarErro("Erro ao tentar sincronizar ocorrências!");
            }
        }
    }

    private void informarErro(String msg) {
        //Bundle with fields to return.
        Bundle result = new Bundle();
        result.putString("retorno", "erro");
        result.putString("msg", msg);
        mListenerOnExecute.onFinish(result);
    }

    private void informarSucesso(String msg) {
        //Bundle with fields to return.
        Bundle result = new Bundle();
        //Run works of success here.
        result.putString("retorno", "ok");
        result.putString("msg", msg);
        mListenerOnExecute.onFinish(result);
    }
}
