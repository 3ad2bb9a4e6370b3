/*
 * Runs the request sync (SyncSolicitacao) as a JobService, with the same lock-and-retry scheme as
 * the other send jobs. The static isRunning and ultimaExecucao fields stop overlapping runs, and a
 * SharedUtils counter tracks consecutive failures across runs. Each finish, failure or offline
 * start ends in agendarServico. It either calls ServiceUtils.verificaPontos again or, past five
 * failures, sets an alarm handled by PontoReceiver.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasadomiciliar.api.SyncSolicitacao;
import br.com.selteren.cpmtracking.dasadomiciliar.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

public class EnviaPontoJobService extends JobService {

    protected static final String TAG = "_MPS_JOB";
    /**
     * Being static, it is shared by all instances in the process; with ultimaExecucao it forms a
     * lock that expires after limitMinute minutes.
     */
    public static boolean isRunning = false;
    public static String ultimaExecucao = null;
    public static int limitMinute = 5;
    /**
     * The failure count persisted through SharedUtils, so it carries over from one job run to the
     * next.
     */
    private int mTentativas;
    private SharedUtils sp;

    @Override
    public boolean onStartJob(final JobParameters params) {
        if(!isRun()){
            isRunning = true;
            ultimaExecucao = Utils.getDataHoraAtual();

            showLog("Inicando Envio de Solicitação");

            sp = new SharedUtils(getApplicationContext());
            mTentativas = sp.getTentativasSol();

            if(Utils.isOnline(getApplicationContext())) {
                sync(params);
                // The sync goes on in the background, and its onFinish calls jobFinished.
                return true;
            } else {
                // Because 99 exceeds 5, an offline start goes directly to the alarm branch and
                // resets the stored counter to 0.
                agendarServico(99);
            }
        } else {
            showLog("Serviço sync solicitação já está em execução!!!");
        }

        // Returning false means the job is finished: nothing was started, or offline it has
        // already been rescheduled.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        finalizarJobService();
        return false;
    }

    private void sync(final JobParameters params){
        SyncSolicitacao syncSolicitacao = new SyncSolicitacao(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                // Each progress callback moves the timestamp forward, so the lock stays valid
                // while the sync keeps reporting.
                ultimaExecucao = Utils.getDataHoraAtual();
                showLog(bundle.getString("mensagem", "Sincronizando"));
            }

            @Override
            public void onFinish(Bundle bundle) {
                jobFinished(params, false);
                // A bundle without a status is read as an error. Example: a stored count of 5 plus
                // one failure makes 6, which triggers the alarm.
                if(bundle.getInt(SyncSolicitacao.STR_STATUS, SyncSolicitacao.STATUS_ERRO) == SyncSolicitacao.STATUS_ERRO){
                    agendarServico(++mTentativas);
                } else {
                    agendarServico(0);
                }
            }
        });

        syncSolicitacao.run();
    }

    private void registarTentativas() {
        sp.setTentativasSol(mTentativas);
    }

    private void agendarServico(int tentativas) {
        mTentativas = tentativas;
        registarTentativas();

        showLog("Finalizando Envio de Solicitação");
        // The lock is released first, so if verificaPontos leads to another onStartJob, isRun()
        // lets that start through.
        finalizarJobService();

        if(mTentativas <= 5) {
            ServiceUtils.verificaPontos(getApplicationContext());
        } else {
            showLog("Solicitação - Segurar Chamada do serviço por 5 minutos (" + tentativas + ")");
            // The counter is reset and saved before the alarm, so the run after the alarm starts
            // counting failures from zero.
            mTentativas = 0;
            registarTentativas();
            ServiceUtils.setAlarme(getApplicationContext(), limitMinute, ServiceUtils.NAME_ALARME_PONTO, PontoReceiver.class, ServiceUtils.ID_ALARME_PONTO);
        }
        stopSelf();
    }

    // *********************** About Service ************************
    public static boolean isRun(){
        int difTime = 0;

        if (ultimaExecucao != null) {
            difTime = Utils.difDateInMinute(ultimaExecucao);
            showLog("Ultima Execução: " + ultimaExecucao + " (" + difTime + ")");
        }

        // Example with limitMinute 5: a last run 7 minutes ago clears the lock; one 4 minutes ago
        // keeps isRun() returning true.
        if(ultimaExecucao == null || difTime > limitMinute){
            isRunning = false;
            ultimaExecucao = null;
        }

        return isRunning;
    }

    protected void finalizarJobService(){
        isRunning = false;
        ultimaExecucao = null;
    }
    // *********************** About Service ************************

    protected static void showLog(String texto) {
        Log.d(TAG, texto);
    }
}
