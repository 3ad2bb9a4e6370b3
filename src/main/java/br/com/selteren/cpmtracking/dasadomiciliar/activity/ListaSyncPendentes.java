/*
 * Shows how many photos, points and checklists still wait to be sent, and refreshes those counts
 * while the screen is visible. Each refresh asks ServiceUtils to check points and recounts on a
 * worker thread, posting every number to the views. It then schedules itself again on the Timer 8
 * seconds later. The Timer is created in onStart and cancelled in onStop and onDestroy, so the
 * loop lives only between start and stop. The menu can force a refresh when the device is online.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.DownloadUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class ListaSyncPendentes extends BaseActivity {
    /**
     * Written on the worker thread and read by the lambdas it posts to the UI thread.
     */
    private int qtdeFotos = 0;
    private int qtdePontos = 0;
    /**
     * Every sincronizarJob adds one delayed task to this timer; cancelling it ends the chain.
     */
    private Timer timer;

    private TextView textMensagem, textFoto, textPonto, textChecklist;
    private RelativeLayout boxLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pontos_pendentes);

        initXml();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A cancelled Timer cannot schedule again, so each start after onStop takes a new one.
        timer = new Timer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the first cycle; onStart has already made a fresh timer.
        sincronizarJob();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling drops the pending task, so refreshing stops while the screen is hidden. The
        // next onStart and onResume start it again.
        fecharAgenda();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer.cancel on an already cancelled timer has no effect, so the second call here is
        // harmless.
        fecharAgenda();
    }

    private void conferirSincronizacao(){
        // Counting runs on a new thread, and every view change is posted back with runOnUiThread
        // because views may only be touched on the UI thread.
        new Thread(() -> {
            runOnUiThread(() -> boxLoading.setVisibility(View.VISIBLE));

            qtdeFotos = DownloadUtils.countFotos(getApplicationContext());
            runOnUiThread(() -> textFoto.setText(String.valueOf(qtdeFotos)));

            qtdePontos = DownloadUtils.countPontos(getApplicationContext());
            runOnUiThread(() -> textPonto.setText(String.valueOf(qtdePontos)));

            // One of these two branches always runs; the offline message below comes after them,
            // so it is the one left shown.
            if(qtdeFotos == 0 && qtdePontos == 0){
                runOnUiThread(() -> {
                    textMensagem.setVisibility(View.VISIBLE);
                    textMensagem.setText("Não existem dados pendentes para transmissão, todos os dados foram sincronizados.");
                });
            } else {
                runOnUiThread(() -> {
                    textMensagem.setVisibility(View.VISIBLE);
                    textMensagem.setText("Aguarde a sincronização completa de todos os dados!");
                });
            }

            // Checked after the pending message was posted, so when offline this text replaces it.
            if(!Utils.isOnline(getApplicationContext())){
                runOnUiThread(() -> {
                    textMensagem.setVisibility(View.VISIBLE);
                    textMensagem.setText("Sem conexão com a internet!");
                });
            }

            // Only photos and points decide the message. For example, fotos 0, pontos 3 and
            // checklists 2 gives the "Aguarde" text.
            int checklistCount = DownloadUtils.countChecklist(getApplicationContext());
            runOnUiThread(() -> textChecklist.setText(String.valueOf(checklistCount)));

            // Posted runnables run in order, so the loading box hides after the last count is
            // shown.
            runOnUiThread(() -> boxLoading.setVisibility(View.GONE));
        }).start();
    }

    private void sincronizarJob(){
        ServiceUtils.verificaPontos(getApplicationContext());

        // Returns at once because the counting happens on its own thread; the next run is
        // scheduled without waiting for it.
        conferirSincronizacao();

        agendar();
    }

    private void initXml(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pendente Sincronização");
        setSupportActionBar(toolbar);

        boxLoading = findViewById(R.id.boxLoading);
        textMensagem = findViewById(R.id.textMensagem);
        textFoto = findViewById(R.id.textFoto);
        textPonto = findViewById(R.id.textPonto);
        textChecklist = findViewById(R.id.textChecklist);
    }

    /**
     * Schedules one run after 8000 ms. That run posts sincronizarJob to the UI thread, which calls
     * agendar again, so the loop repeats. Scheduling on a cancelled timer throws
     * IllegalStateException, which is caught and printed, ending the loop.
     */
    private void agendar(){
        try{
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> sincronizarJob());
                }
            },8000);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    private void fecharAgenda(){
        if(timer != null){
            timer.cancel();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pontos_pendentes,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.actionSincronizar) {
            if(Utils.isOnline(getApplicationContext())){
                // A manual run also schedules its own follow-up, in addition to the task already
                // pending on the timer.
                sincronizarJob();
                msg("Forçando sincronias em background");
            } else {
                msg("Sem conexão com a internet!");
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
