/*
 * Uploads one finalized delivery point per call to the server and reports progress and outcome to
 * a ListenerOnExecute as Bundles. run starts a worker thread that calls verificaPontoFinalizado,
 * which stores the pending point in the shared ponto field. The Retrofit callback later reads that
 * same field to mark the point synchronized and possibly delete its movement's points. Progress
 * text goes to onLoading under STR_MENSAGEM, and results go to onFinish with STR_STATUS set to
 * STATUS_SUCESSO or STATUS_ERRO.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.api;

import android.content.Context;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncSolicitacao extends JsonUtils {

    public static final String STR_STATUS = "status";
    public static final String STR_MENSAGEM = "mensagem";
    private final SharedUtils sp;
    final Context mContext;
    private final RetrofitApi api;
    private String entregador, numCel;

    /**
     * Shared between the worker thread and the Retrofit callback; the callback uses whatever point
     * this field holds when the response arrives.
     */
    Ponto ponto;

    private final ListenerOnExecute mListener;

    public static final int STATUS_ERRO = 0;
    public static final int STATUS_SUCESSO = 1;

    /**
     * Phone number and delivery person name are read once here, so later changes in SharedUtils
     * are not seen by this instance.
     */
    public SyncSolicitacao(Context c, ListenerOnExecute listener) {
        this.mContext = c;
        this.mListener = listener;
        this.sp = new SharedUtils(c);
        this.api = ApiUtils.getAPIServiceImg(this.mContext);
        this.numCel = sp.getNumCel();
        this.entregador = sp.getNomeEntregador();
    }

    /**
     * Returns at once, since all work runs on a new thread and in Retrofit's callback; at most one
     * point is sent per call.
     */
    public void run() {
        new Thread(() -> {
            try {
                // verifica se existe um ponto finalizado pendente de sincronizacao
                if (verificaPontoFinalizado() && Utils.isOnline(mContext)) {
                    setBundleLoading("Sol → Ponto.: " + ponto.getIdSol() + " → " + ponto.getPonto());
                    //iniciar sincronizacao
                    HashMap<String, String> parameters = new HashMap<>();
                    // Numeric fields go as strings through String.valueOf, so an id of 0 is sent
                    // as "0".
                    parameters.put("idMov", String.valueOf(ponto.getIdMov()));
                    parameters.put("idSol", String.valueOf(ponto.getIdSol()));
                    parameters.put("entregador", entregador);
                    parameters.put("numCel", numCel);
                    parameters.put("ordemExecucao", String.valueOf(ponto.getOrdemExecucao()));
                    parameters.put("hrChegada", ponto.getHrChegada());
                    parameters.put("hrIniatendimento", ponto.getHrIniAtendimento());
                    parameters.put("hrFim", ponto.getHrFim());
                    parameters.put("latIni", ponto.getLatIni());
                    parameters.put("lonIni", ponto.getLonIni());
                    parameters.put("latFim", ponto.getLatFim());
                    parameters.put("lonFim", ponto.getLonFim());
                    parameters.put("idOcorrencia", String.valueOf(ponto.getIdOcorrencia()));
                    parameters.put("ocorrencia", ponto.getOcorrencia());
                    parameters.put("odometroFinal", ponto.getOdometroFinal());
                    parameters.put("tipoPonto", String.valueOf(ponto.getTipoPonto()));
                    // Waits 700 ms before the request; an interruption throws
                    // InterruptedException, which the catch below turns into an error result.
                    Thread.sleep(700L);
                    final Call<String> call = api.syncSolicitacao(parameters);
                    if (call != null) {
                        // enqueue returns at once and on Android Retrofit runs the callback on the
                        // main thread, so the listener can be called from either that thread or
                        // this worker thread.
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (!response.isSuccessful()) {
                                    setBundleErro();
                                } else {
                                    String retorno = response.body();
                                    if (retorno != null) {
                                        // Only a body exactly equal to OK counts as accepted; any
                                        // other text reports an error and leaves the point's
                                        // situacao unchanged.
                                        if (retorno.equals("OK")) {
                                            // The point is saved as synchronized before counting,
                                            // so it is part of the synchronized total below.
                                            ponto.setSituacao(Global.ST_PONTO_SINCRONIZADO);
                                            PontoModel.atualiza(mContext, ponto);
                                            // remove os pontos do movimento quando todos ja foram sincronizados
                                            int quantidadeTotal = PontoModel.countPontosByIdMov(mContext, ponto.getIdMov());
                                            int quantidadeTotalSincronizada = PontoModel.countPontosSincronizadosByIdMov(mContext, ponto.getIdMov());
                                            // Example: a movement with 4 points where this upload
                                            // brings the synchronized count to 4 deletes all 4
                                            // rows; with 3 of 4 synchronized nothing is deleted.
                                            if (quantidadeTotal == quantidadeTotalSincronizada) {
                                                PontoModel.deletarTodosByIdMov(mContext, ponto.getIdMov());
                                            }
                                            setBundleSuccess();
                                        } else {
                                            setBundleErro();
                                        }
                                    } else {
                                        setBundleErro();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // A transport failure reports the message, then an error, so
                                // the job counts the attempt.
                                setBundleLoading("Dados → Ponto: " + t.getMessage());
                                setBundleErro();
                            }
                        });

                    } else {
                        setBundleErro();
                    }
                } else {
                    // No pending point, or no connection, is reported as success because there is
                    // nothing to send now.
                    setBundleSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
                setBundleErro();
            }
        }).start();

    }

    /**
     * Also assigns the shared ponto field as a side effect, which run relies on for the rest of
     * the sync.
     */
    public boolean verificaPontoFinalizado() {
        // busca um ponto finalizado ainda nao sincronizado
        ponto = PontoModel.getPontoFinalizado(mContext);
        return ponto != null;
    }

    final void setBundleLoading(String s) {
        Bundle bundle = new Bundle();
        bundle.putString(STR_MENSAGEM, s);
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
