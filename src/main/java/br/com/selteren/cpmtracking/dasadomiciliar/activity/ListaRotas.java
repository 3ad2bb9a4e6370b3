/*
 * Shows the courier's routes and lets one be picked to start it. On create it reads the phone id,
 * and when the device is online it runs a version check first. The route fetch only starts from
 * that check's onFinish, so routes load after the check completes. A newer version with a download
 * link opens the update screen and closes this one. Pending data shows a warning instead. Fetched
 * routes replace the list field, and carregaLista either binds them to the list view or shows an
 * empty-state message.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.api.BuscaRotas;
import br.com.selteren.cpmtracking.dasadomiciliar.api.BuscaVersao;
import br.com.selteren.cpmtracking.dasadomiciliar.model.rota.Rota;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter.RotaAdapter;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListaRotas extends BaseActivity {
    private ListView lv;
    /**
     * Starts empty and is replaced wholesale by whatever BuscaRotas hands back, which may be null;
     * carregaLista checks for both null and empty.
     */
    private List<Rota> rotas = new ArrayList<>();
    private TextView textInfo;
    /**
     * Read once in onCreate and passed to the version check.
     */
    private int idCel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_rotas);

        // Must be read before buscaVersao, which captures the id when the check is built.
        idCel = new SharedUtils(getApplicationContext()).getIdCel();

        // The views must be looked up before either branch below touches lv or textInfo.
        inflateXml();

        if(Utils.isOnline(ListaRotas.this)){
            buscaVersao();
        } else {
            // Offline, neither the version check nor the route fetch runs; the menu's route sync
            // is still available.
            lv.setVisibility(View.GONE);
            textInfo.setVisibility(View.VISIBLE);
            textInfo.setText(StringXmlUtils.getHtml("Seu celular está sem conexão com a internet ou conexão com a internet fraca."));
        }
    }

    private void inflateXml(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Rotas");
        setSupportActionBar(toolbar);

        lv = findViewById(R.id.listaRota);
        textInfo = findViewById(R.id.textInfo);
    }

    /**
     * Touches views, so it has to run on the UI thread; buscaRotas calls it from inside
     * runOnUiThread.
     */
    public void carregaLista(){
        if(rotas != null && rotas.size() > 0){
            lv.setVisibility(View.VISIBLE);
            textInfo.setVisibility(View.GONE);
            lv.setAdapter(new RotaAdapter(ListaRotas.this, rotas));

            // The listener reads rotas at click time, so position indexes the list currently
            // shown. The chosen Rota travels as the "rota" extra, which putExtra accepts only for
            // Serializable or Parcelable objects.
            lv.setOnItemClickListener((parent, view, position, id) -> {
                Intent it = new Intent(ListaRotas.this, InicioRota.class);
                it.putExtra("rota",rotas.get(position));
                startActivity(it);
                // Finishing means going back from InicioRota does not return to this list.
                finish();
            });
        } else {
            lv.setVisibility(View.GONE);
            textInfo.setVisibility(View.VISIBLE);
            textInfo.setText("Você não possui rotas para serem executadas.");
        }

    }

    private void buscaVersao() {
        // run() is called right here, while the callbacks post their view work through
        // runOnUiThread, so they may arrive on another thread.
        new BuscaVersao(idCel, getApplicationContext(), new BuscaVersao.BuscaVersaoListener() {
            @Override
            public void onLoading() {
                // This dialog stays open through the route fetch, whose own onLoading is empty. It
                // is closed in buscaRotas' onFinish, or in onNovaVersao or onPendentes.
                openDialogLoading(ListaRotas.this, "Buscando rotas...");
            }

            @Override
            public void onFinish() {
                // Chains the route fetch; it happens only after the version check reports no
                // update.
                runOnUiThread(() -> buscaRotas());
            }

            @Override
            public void onNovaVersao(String updateApk, Class activity) {
                closeDialogLoading();

                runOnUiThread(() -> {
                    // When the activity or the link is missing or empty, the dialog closes and
                    // nothing else happens: no route fetch runs and the list stays empty.
                    if(activity != null && updateApk != null && !updateApk.equals("")){
                        Intent intent = new Intent(ListaRotas.this, activity);
                        intent.putExtra("apkUrl", updateApk);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onPendentes() {
                closeDialogLoading();

                runOnUiThread(() -> {
                    // Shows the notice without fetching routes or hiding the list.
                    textInfo.setVisibility(View.VISIBLE);
                    textInfo.setText(StringXmlUtils.getHtml("<b>Atenção: </b> você possui uma nova versão, para instalar realize a sincronização de todos os dados pendentes antes!"));
                });
            }
        }).run();
    }

    private void buscaRotas() {
        new BuscaRotas(getApplicationContext(), new BuscaRotas.ListenerOnExecute() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onFinish(String msg, List<Rota> rotaList) {
                runOnUiThread(() -> {
                    // Assigned before carregaLista, which reads the field. The server message is
                    // shown even when routes were returned.
                    rotas = rotaList;
                    closeDialogLoading();
                    msg(msg);
                    carregaLista();
                });
            }
        }).run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_rotas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refetches routes directly, skipping the version check and opening no dialog;
        // closeDialogLoading still runs on finish.
        if(id == R.id.actionSincRotas){
            buscaRotas();
            return true;
        }

        if (id == R.id.actionVerSincPendente) {
            Intent it = new Intent(ListaRotas.this, ListaSyncPendentes.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing ListaSyncPendentes in the task instead
            // of stacking another copy.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(it);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
