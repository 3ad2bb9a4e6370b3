/*
 * Registers the start of a delivery route on the server and, on confirmation, prepares local state
 * for it. run() posts the movement, device, courier, vehicle and starting-position data on a
 * worker thread. When the reply is confirmed, it stores any vehicle checklist items the reply
 * carries and then records the route as started through SharedUtils. The outcome reaches the
 * listener only through onFinish, called from the worker thread, with "retorno" set to "ok" or
 * "erro" and a message under STR_MENSAGEM; onLoading is never called here.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.NetUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IniciaRota extends JsonUtils {
    public static final String STR_MENSAGEM = "msg";
    private final Context mContext;
    private final ListenerOnExecute mListener;
    private final int mIdBase;
    private final int mIdMov, mIdCel, mIdEntregador;
    private final String mLat, mLon, mOdometro, mPlaca, mEntregador, mNumCel, mData, mRota;

    public IniciaRota(Context context, int idMov, int idCel, int idEntregador, int idBase, String lat, String lon, String odometro,
                      String placa, String entregador, String numCel, String dataHoraCel, String rota, ListenerOnExecute listener) {

        this.mContext = context;
        this.mListener = listener;
        mIdBase = idBase;
        mIdMov = idMov;
        mIdCel = idCel;
        mIdEntregador = idEntregador;

        mLat = lat;
        mLon = lon;
        mOdometro = odometro;
        mPlaca = placa;
        mEntregador = entregador;
        mNumCel = numCel;
        mData = dataHoraCel;
        mRota = rota;
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("idMov", String.valueOf(mIdMov));
        map.put("idBase", String.valueOf(mIdBase));
        map.put("idCel", String.valueOf(mIdCel));
        map.put("idEntregador", String.valueOf(mIdEntregador));
        map.put("numCel", mNumCel);
        map.put("odometro", mOdometro);
        map.put("placa", mPlaca);
        map.put("entregador", mEntregador);

        // Position and device timestamp go out under the latIni, lonIni and dtHoraCel keys, which
        // differ from the constructor parameter names.
        map.put("latIni", mLat);
        map.put("lonIni", mLon);
        map.put("dtHoraCel", mData);

        return map;
    }

    public void run() {
        new Thread(() -> {
            try {
                String response = NetUtils.performPostCall(getUrl(mContext, "inicioRotaDomi.php"), setHashMap());

                JSONObject jsonObject = new JSONObject(response);
                if (confirmaUm(jsonObject, "confirma")) {
                    //Insere a nova checklist veicular
                    if (jsonObject.has("checklist") && !jsonObject.getString("checklist").equals("")) {
                        // Captured once, so every item from this reply gets the same start time.
                        String dataResposta = Utils.getDataHoraAtual();

                        JSONArray jsonArray = jsonObject.getJSONArray("checklist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CheckListVeicular clv = new CheckListVeicular();

                            int id = getInt(obj, "id");
                            // The key joins the movement and item ids. For example, idMov 42 and
                            // id 7 give "42_7", which keeps items of different movements apart.
                            String chave = mIdMov + "_" + id;

                            clv.setIdMov(mIdMov);
                            clv.setId(id);
                            clv.setDtInicio(dataResposta);
                            clv.setItem(getString(obj, "item"));
                            clv.setSituacao(CheckListVeicular.ST_INICIAL);
                            clv.setChave(chave);

                            CheckListVeicularModel.inserir(mContext, clv);
                        }
                    }

                    // Route state is saved only after all checklist items were read. A
                    // JSONException while reading them skips this step and reports an error
                    // instead.
                    SharedUtils sp = new SharedUtils(mContext);
                    sp.iniciarRota(mIdMov, mRota, mOdometro);

                    informarSucesso("Senhas sincronizadas.");
                } else {
                    informarErro("Não foi possível iniciar a rota!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                informarErro("Erro ao sincronizar. Tente Novamente!");
            }
        }).start();
    }

    private void informarErro(String menssagem) {
        Bundle dados = new Bundle();
        dados.putString("retorno", "erro");
        dados.putString(STR_MENSAGEM, menssagem);
        mListener.onFinish(dados);
    }

    private void informarSucesso(String mensagem) {
        Bundle dados = new Bundle();
        dados.putString("retorno", "ok");
        dados.putString(STR_MENSAGEM, mensagem);
        mListener.onFinish(dados);
    }
}
