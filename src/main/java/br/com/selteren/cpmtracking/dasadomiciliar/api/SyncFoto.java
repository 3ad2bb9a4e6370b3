/*
 * Sends one stored photo part to the server and deletes that part locally when the server confirms
 * it. run() reads the next confirmed photo on the calling thread. With none, it reports success at
 * once. Otherwise SyncTask uploads the part synchronously inside the AsyncTask pool, and
 * onPostExecute turns the result into STATUS_SUCESSO or STATUS_ERRO under STR_STATUS. A photo can
 * be split into parts, and each run handles only the one part it fetched.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.Foto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.FotoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SyncFoto extends JsonUtils {

    public static final int STATUS_ERRO = 0;
    public static final int STATUS_SUCESSO = 1;

    public static final String STR_STATUS = "status";
    public static final String STR_MENSAGEM = "mensagem";

    private final Context mContext;
    private final ListenerOnExecute mListener;
    private final SharedUtils sp;
    private final RetrofitApi api;
    /**
     * Set by run() before the task starts and read by SyncTask, so run() must not be called again
     * while a task is in flight.
     */
    private Foto foto;

    public SyncFoto(Context context, ListenerOnExecute listener) {
        this.mContext = context;
        this.mListener = listener;
        this.sp = new SharedUtils(context);
        this.api = ApiUtils.getAPIServiceImg(mContext);
    }

    public void run() {
        foto = getFoto();
        if (foto != null) {
            new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With nothing queued, the success callback fires synchronously on the caller's
            // thread.
            setBundleSuccess();
        }
    }

    class SyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            boolean enviado = false;
            try {
                // Progress is reported from the background thread, unlike the final result, which
                // onPostExecute delivers on the main thread.
                setBundleLoading("Img → Foto: " + foto.getOperacaoMobile() + " | parte: " + foto.getParte() + " | Tipo: " + foto.getTipoFoto());

                HashMap<String, String> map = new HashMap<>();
                map.put("idMov", String.valueOf(foto.getIdMov()));
                map.put("idSol", String.valueOf(foto.getIdSol()));
                map.put("parte", String.valueOf(foto.getParte()));
                map.put("partes", String.valueOf(foto.getPartes()));
                map.put("tamanho", String.valueOf(foto.getFoto().length()));
                map.put("foto", foto.getFoto());
                map.put("operacaoMobile", foto.getOperacaoMobile());
                map.put("tipoFoto", String.valueOf(foto.getTipoFoto()));
                Thread.sleep(700);

                Call<String> call = api.syncFoto(map);
                // execute() blocks this background thread until the reply arrives, so the outcome
                // is known before doInBackground returns.
                Response<String> response = call.execute();

                JSONObject json;
                if (response.body() != null) {
                    json = new JSONObject(response.body());
                    // A reply without confirma, or one that is not JSON, throws and ends as
                    // "erro". Any value other than "1" also leaves the part stored for a later
                    // attempt.
                    if (json.getString("confirma").equals("1")) {
                        FotoModel.deletarByParte(mContext, foto.getOperacaoMobile(), foto.getParte());
                        enviado = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "erro";
            }

            return enviado ? "ok" : "erro";
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("ok")) {
                setBundleSuccess();
            } else {
                setBundleErro();
            }
        }
    }

    private Foto getFoto() {
        return FotoModel.getBySituacao(mContext, Global.ST_FOTO_CONFIRMADA);
    }

    private void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString(STR_MENSAGEM, mensagem);
        mListener.onLoading(bundle);
    }

    private void setBundleErro() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_ERRO);
        mListener.onFinish(bundle);
    }

    private void setBundleSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_SUCESSO);
        mListener.onFinish(bundle);
    }

}
