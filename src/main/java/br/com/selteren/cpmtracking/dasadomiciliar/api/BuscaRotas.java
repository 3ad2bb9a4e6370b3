/*
 * Fetches the routes for this phone and returns them to the caller as a list instead of storing
 * them. run, on a new thread, posts idCel, numCel and idBase from SharedUtils to
 * buscaRotasDomi.php through NetUtils. It turns each entry of "dados" into a Rota and calls
 * onFinish with a message and the list, or with null on a JSONException. Both listener methods run
 * on that worker thread. The class declares its own ListenerOnExecute, separate from the one the
 * other requests take.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;

import br.com.selteren.cpmtracking.dasadomiciliar.model.rota.Rota;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.NetUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaRotas extends JsonUtils {
    private final Context mContext;
    private final ListenerOnExecute mListener;

    private final SharedUtils sp;
    /**
     * Filled by run and handed to onFinish as this same list object.
     */
    private List<Rota> rotas = new ArrayList<>();

    public BuscaRotas(Context context, ListenerOnExecute listener){
        mContext = context;
        mListener = listener;
        sp = new SharedUtils(context);
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("idCel", String.valueOf(sp.getIdCel()));
        hash.put("numCel", String.valueOf(sp.getNumCel()));
        hash.put("idBase", String.valueOf(sp.getIdBase()));
        return hash;
    }

    public void run() {
        new Thread(() -> {
            try {
                mListener.onLoading();

                String response = NetUtils.performPostCall(getUrl(mContext, "buscaRotasDomi.php"), setHashMap());
                JSONObject jsonObject = new JSONObject(response);

                // An absent or empty "dados" still reaches the success call below, with an empty
                // list.
                if(jsonObject.has("dados") && !jsonObject.getString("dados").equals("")) {
                    JSONArray rotasArray = jsonObject.getJSONArray("dados");
                    for (int i = 0; i < rotasArray.length(); i++) {
                        JSONObject objRota = rotasArray.getJSONObject(i);
                        Rota r = new Rota();
                        r.setIdBase(getInt(objRota, "idBase"));
                        r.setIdMov(getInt(objRota, "idMov"));
                        r.setIdRota(getInt(objRota, "idRota"));
                        r.setRota(getString(objRota, "rota"));
                        r.setIdPontoDasa(getString(objRota, "idPontoDasa"));
                        rotas.add(r);
                    }
                }
                mListener.onFinish("Rotas sincronizadas", rotas);
            } catch (JSONException e) {
                e.printStackTrace();
                // The list is null only in this case, so a listener has to check for null before
                // using it.
                mListener.onFinish("Erro ao sincronizar. Tente Novamente!", null);
            }
        }).start();
    }

    /**
     * Takes a plain message and list instead of the Bundle the other requests return.
     */
    public interface ListenerOnExecute {
        void onLoading();
        void onFinish(String msg, List<Rota> rotas);
    }
}
