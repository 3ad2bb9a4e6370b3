/*
 * Uploads one finished vehicle checklist and removes it locally once the server accepts it. run()
 * works on a new thread: it picks a checklist in the finished state, loads the items of the same
 * movement, packs them as a JSON string into a form map and sends it through the Retrofit API
 * asynchronously. Progress text goes through onLoading under STR_MENSAGEM. The result goes through
 * onFinish, with STR_STATUS set to STATUS_SUCESSO or STATUS_ERRO. Each run sends at most one
 * movement's checklist.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncChecklistVeicular extends JsonUtils {
    public static final int STATUS_ERRO = 0;
    public static final int STATUS_SUCESSO = 1;

    public static final String STR_STATUS = "status";
    public static final String STR_MENSAGEM = "mensagem";
    final Context mContext;
    private final ListenerOnExecute mListener;
    private final RetrofitApi api;

    public SyncChecklistVeicular(Context context, ListenerOnExecute listener) {
        this.mContext = context;
        this.mListener = listener;

        api = ApiUtils.getAPIServiceImg(mContext);
    }

    public void run() {
        new Thread(() -> {
            try {
                setBundleLoading("Checklist Veicular → : " + "Iniciando Envio");

                // Only one finished row is fetched; its idMov then selects the items to send.
                CheckListVeicular clv = CheckListVeicularModel.getBySituacao(mContext, CheckListVeicular.ST_FINALIZADA);
                // With nothing finished, or an empty item list, there is nothing to send, which is
                // reported as success, as the other sync classes do.
                if (clv != null) {
                    List<CheckListVeicular> lista = CheckListVeicularModel.getAllByIdMov(mContext, clv.getIdMov());

                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();

                    if (lista.size() > 0) {
                        HashMap<String, String> map = new HashMap<>();
                        // The header fields idMov, dtInicio and dtResposta come from that one row
                        // rather than from each item.
                        map.put("idMov", String.valueOf(clv.getIdMov()));
                        map.put("dtInicio", clv.getDtInicio());
                        map.put("dtResposta", clv.getDtResposta());

                        for (CheckListVeicular c : lista) {
                            JSONObject json = new JSONObject();
                            json.put("idItem", c.getId());
                            json.put("item", c.getItem());
                            json.put("observacao", c.getObservacao());
                            json.put("resposta", c.getResposta());
                            json.put("operacaoMobile", c.getOperacaoMobile());

                            json.put("latitude", c.getLatResposta());
                            json.put("longitude", c.getLonResposta());
                            jsonArray.put(json);
                        }

                        // The whole list travels as one form field. For a movement with two items,
                        // itens becomes {"item":[{"idItem":1,...},{"idItem":2,...}]}.
                        jsonObject.put("item", jsonArray);
                        map.put("itens", String.valueOf(jsonObject));

                        Thread.sleep(700);
                        Call<String> call = api.syncChecklistVeicularDomi(map);
                        if (call != null) {
                            // The request is queued, so run's thread ends at once and the outcome
                            // is reported later from the callback. Exceptions inside the callback
                            // are not caught by the surrounding try.
                            call.enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (!response.isSuccessful()) {
                                        setBundleErro();
                                        return;
                                    }
                                    String retorno = response.body();
                                    // Only the exact body "OK" counts as accepted. Any other text,
                                    // including a null body, keeps the rows so a later run can
                                    // resend them.
                                    if (retorno != null && retorno.equals("OK")) {
                                        // All rows of the movement are removed, including the one
                                        // picked above, so this checklist is not picked again.
                                        CheckListVeicularModel.deletarByIdMov(mContext, clv.getIdMov());
                                        setBundleSuccess();
                                    } else {
                                        setBundleErro();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    // The failure reason is first sent as progress text, because
                                    // the error Bundle carries only the status code.
                                    setBundleLoading("Dados → Checklist: " + t.getMessage());
                                    setBundleErro();
                                }
                            });
                        } else {
                            setBundleErro();
                        }
                    } else {
                        setBundleSuccess();
                    }
                } else {
                    setBundleSuccess();
                }



            } catch (Exception e) {
                e.printStackTrace();
                setBundleErro();
            }
        }).start();
    }

    final void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString(STR_MENSAGEM, mensagem);
        mListener.onLoading(bundle);
    }

    final void setBundleErro() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_ERRO);
        mListener.onFinish(bundle);
    }

    final void setBundleSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_SUCESSO);
        mListener.onFinish(bundle);
    }
}
