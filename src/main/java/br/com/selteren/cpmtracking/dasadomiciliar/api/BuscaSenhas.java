/*
 * Downloads the courier credential list for one base and replaces the local copy with it. run()
 * starts a worker thread that calls onLoading, posts idBase to the remote script and, when the
 * reply has a dadosEntregador entry, clears the local table before inserting one Entregador per
 * array element. Both outcomes reach the listener through onFinish, in a Bundle whose "retorno" is
 * "ok" or "erro" and whose text is under STR_MENSAGEM. All callbacks run on the worker thread, not
 * the main thread.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.Entregador;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.NetUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaSenhas extends JsonUtils {
    public static final String STR_MENSAGEM = "msg";
    private final Context mContext;
    private final ListenerOnExecute mListener;
    private final int mIdBase;

    public BuscaSenhas(Context context, int idBase, ListenerOnExecute listener) {
        this.mContext = context;
        this.mListener = listener;
        mIdBase = idBase;
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("idBase", String.valueOf(mIdBase));
        return map;
    }

    public void run() {
        new Thread(() -> {
            try {
                mListener.onLoading(null);

                String response = NetUtils.performPostCall(getUrl(mContext, "buscaSenhas.php"), setHashMap());

                JSONObject json = new JSONObject(response);
                // Deletion happens only once confereString accepts the key, so a reply without it
                // keeps the stored list and still reports success.
                if (confereString(json, "dadosEntregador")) {
                    EntregadorModel.deletarTodos(mContext);
                    JSONArray jsonArray = json.getJSONArray("dadosEntregador");

                    // A missing field in any element throws JSONException midway. The table then
                    // holds only the elements inserted before it, and an error is reported.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Entregador e = new Entregador();

                        e.set_id(jsonObject.getInt("idEntregador"));
                        e.setNome(jsonObject.getString("entregador"));
                        e.setSenha(jsonObject.getString("senha"));
                        e.setAplicativo(jsonObject.getString("aplicativo"));

                        EntregadorModel.inserir(mContext, e);
                    }
                }

                informarSucesso("Senhas sincronizadas.");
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
