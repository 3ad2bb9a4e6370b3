/*
 * Activates this phone with the server. run sends the phone number and password through the
 * Retrofit ativaCel call. validaAtivaCel checks the JSON reply, saves the phone's ids through
 * SharedUtils and replaces the local courier list with the one in the reply. Every outcome reaches
 * the caller as one Bundle given to onFinish, with "retorno" set to "ok" or "erro" and the message
 * under STR_MENSAGEM.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.Entregador;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AtivaCelular extends JsonUtils {
    /**
     * Public so listeners can read the message from the Bundle by this key.
     */
    public final static String STR_MENSAGEM = "msg";

    private final Context mContext;
    final String mNumCel;
    private final String mSenha;
    private final ListenerOnExecute mListenerOnExecute;

    private final RetrofitApi api;

    public AtivaCelular(Context context, String numCel, String senha, ListenerOnExecute listenerOnExecute) {
        this.mContext = context;
        this.mListenerOnExecute = listenerOnExecute;
        this.mNumCel = numCel;
        this.mSenha = senha;

        api = ApiUtils.getAPIService(context);
    }

    /**
     * Builds the numCel and senha form fields sent with the activation request.
     */
    private HashMap<String, String> setHashMap() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("numCel", mNumCel);
        hash.put("senha", mSenha);
        return hash;
    }

    public void run() {
        new Thread(() -> {
            // Called on this worker thread, not the main thread, so a listener that touches views
            // must switch threads itself.
            mListenerOnExecute.onLoading(null);

            // enqueue returns at once, so the worker thread ends right after queuing and the
            // callbacks below report the result later.
            final Call<String> callAtivaCel = api.ativaCel(setHashMap());
            callAtivaCel.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NotNull Call<String> call, Response<String> response) {
                    Log.d("urlRequest", callAtivaCel.request().toString());

                    // An HTTP error status leaves the body null, which is a failed activation.
                    if (response.body() != null && validaAtivaCel(response.body(), mNumCel)) {
                        informarSucesso("Celular Ativado com Sucesso!");
                    } else {
                        informarErro("Erro ao ativar, Verifique se o celular está correto!");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                    informarErro("Erro ao ativar. Verifique sua internet!");
                }
            });
        }).start();
    }

    /**
     * Faz as validações do JSon, e ativa o celular caso esteja tudo correto
     *
     * @param response Requisição com os dados do celular
     * @param numCel   número do mesmo para ativação
     * @return sucesso ou erro
     */
    final boolean validaAtivaCel(String response, String numCel) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the string "1" counts as confirmed; any other value returns false. A missing
            // key, or an idCel or idBase that is not an int, throws JSONException, which also
            // gives false.
            if (jsonObject.getString("confirma").equals("1")) {
                // The phone's ids are saved before the courier list is read, so a malformed
                // courier entry returns false after the ids are already stored.
                new SharedUtils(mContext)
                        .registrarCelular(
                                numCel,
                                jsonObject.getInt("idCel"),
                                jsonObject.getInt("idBase"),
                                "3"
                        );

                // getString returns the JSON text of any value, so a non-empty array passes this
                // check. An empty array, "[]", also passes: it deletes every courier and inserts
                // none. An absent key or "" leaves the table untouched.
                if (jsonObject.has("dadosEntregador") &&
                        !jsonObject.getString("dadosEntregador").equals("")) {

                    // Cleared only once the reply carries courier data, so the local list is
                    // replaced, not merged.
                    EntregadorModel.deletarTodos(mContext);

                    JSONArray entregadores = jsonObject.getJSONArray("dadosEntregador");
                    for (int i = 0; i < entregadores.length(); i++) {
                        JSONObject jo = entregadores.getJSONObject(i);
                        Entregador entregador = new Entregador();
                        entregador.set_id(jo.getInt("idEntregador"));
                        entregador.setNome(jo.getString("entregador"));
                        entregador.setSenha(jo.getString("senha"));
                        entregador.setAplicativo(jo.getString("aplicativo"));

                        EntregadorModel.inserir(mContext, entregador);
                    }
                }

                return true;
            } else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Error and success use the same Bundle shape and differ only in the "retorno" value.
     */
    final void informarErro(String msg) {
        //Bundle with fields to return.
        Bundle result = new Bundle();
        result.putString("retorno", "erro");
        result.putString(STR_MENSAGEM, msg);
        mListenerOnExecute.onFinish(result);
    }

    final void informarSucesso(String msg) {
        //Bundle with fields to return.
        Bundle result = new Bundle();
        //Run works of success here.
        result.putString("retorno", "ok");
        result.putString(STR_MENSAGEM, msg);
        mListenerOnExecute.onFinish(result);
    }
}
