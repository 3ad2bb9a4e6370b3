/*
 * Downloads the points of one movement, idMov, and saves them locally. run calls onLoading on a
 * new thread and queues the Retrofit buscaPonto call. On a response whose JSON has "confirma"
 * equal to "1", each entry of "pontos" becomes a Ponto passed to PontoModel.inserir, without the
 * table being cleared first. The caller gets one onFinish Bundle with "retorno" set to "ok" or
 * "erro" and a "msg".
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuscaPontos extends JsonUtils {
    private final ListenerOnExecute mListenerOnExecute;

    private final int mIdMov;

    private final RetrofitApi api;

    final Context mContext;

    public BuscaPontos(Context context, int idMov, ListenerOnExecute listenerOnExecute) {
        this.mIdMov = idMov;
        this.mContext = context;
        this.mListenerOnExecute = listenerOnExecute;

        api = ApiUtils.getAPIService(context);
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> hash = new HashMap<>();
        // The only form field of the request, sent as text.
        hash.put("idMov", String.valueOf(mIdMov));
        return hash;
    }

    public void run() {
        new Thread(() -> {
            // Called on this worker thread, not the main thread; enqueue then returns at once and
            // the thread ends.
            mListenerOnExecute.onLoading(null);

            final Call<String> callBuscaPonto = api.buscaPonto(setHashMap());
            callBuscaPonto.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NotNull Call<String> call, Response<String> response) {
                    Log.d("urlRequest", callBuscaPonto.request().toString());
                    // Logs "null" when the body is absent, which the check below then treats as an
                    // error.
                    Log.d("responseAtivaOk", response.body() + "");
                    // An HTTP error status leaves the body null: reported as the failure it is.
                    if (response.body() == null) {
                        informarErro("Erro. Verifique sua internet!");
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Any other value means no points and reports an error. A missing
                        // "confirma" key throws and takes the catch path.
                        if (jsonObject.getString("confirma").equals("1")) {

                            // With "confirma" equal to "1" but no valid "pontos", nothing is
                            // inserted and the call still reports success.
                            if (confereString(jsonObject, "pontos")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("pontos");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);

                                    Ponto ponto = new Ponto();
                                    ponto.setIdMov(getInt(object, "idMov"));
                                    ponto.setIdSol(getInt(object, "idSol"));
                                    ponto.setIdRota(getInt(object, "idRota"));
                                    ponto.setIdPonto(getInt(object, "idPonto"));
                                    ponto.setIdBase(getInt(object, "idBase"));
                                    // Some server keys differ from the setter names: "sequencia"
                                    // fills SequenciaPrev, "uf" fills Estado and "horaIniPrev"
                                    // fills HrIniPrev.
                                    ponto.setSequenciaPrev(getInt(object, "sequencia"));
                                    ponto.setTipoPonto(getInt(object, "tipoPonto"));
                                    ponto.setPonto(getString(object, "ponto"));
                                    ponto.setEndereco(getString(object, "endereco"));
                                    ponto.setComplemento(getString(object, "complemento"));
                                    ponto.setBairro(getString(object, "bairro"));
                                    ponto.setCidade(getString(object, "cidade"));
                                    ponto.setEstado(getString(object, "uf"));
                                    ponto.setHrIniPrev(getString(object, "horaIniPrev"));
                                    ponto.setDtIniPrev(getString(object, "dtIniPrev"));
                                    ponto.setProcesso(getString(object, "processo"));
                                    // Every new point starts in this situation, whatever the reply
                                    // says.
                                    ponto.setSituacao(Global.ST_PONTO_SEM_ATENDIMENTO);

                                    // Points are saved one at a time. A JSONException on entry i
                                    // keeps entries 0 to i-1 saved and reports the sync error.
                                    PontoModel.inserir(mContext, ponto);
                                }
                            }

                            informarSucesso("Pontos Sincronizados");

                        } else {
                            informarErro("Nenhum ponto encontrado!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        informarErro("Erro oa sincronizar os ponto, verifique sua internet!");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                    // A network failure, or any other failure Retrofit reports, gets the same
                    // message as a null body.
                    informarErro("Erro. Verifique sua internet!");
                }
            });
        }).start();
    }

    final void informarErro(String msg) {
        //Bundle with fields to return.
        Bundle result = new Bundle();
        result.putString("retorno", "erro");
        result.putString("msg", msg);
        mListenerOnExecute.onFinish(result);
    }

    final void informarSucesso(String msg) {
        //Bundle with fields to return.
        Bundle result = new Bundle();
        //Run works of success here.
        result.putString("retorno", "ok");
        result.putString("msg", msg);
        mListenerOnExecute.onFinish(result);
    }
}
