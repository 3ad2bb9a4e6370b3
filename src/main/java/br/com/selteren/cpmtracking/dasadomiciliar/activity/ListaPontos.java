/*
 * Shows the stops of the current movement, whose id comes from SharedUtils, and drives the start
 * of service at each stop. On every resume it closes itself if that id is 0. Otherwise it either
 * syncs stops and then occurrences from the server, when started with the "inicioRota" extra, or
 * loads the stored list. Tapping a stop runs checks on a worker thread. A stop without an arrival
 * time then asks to confirm arrival, records time, status and start location, and opens
 * IndexPonto. pontoSelecionado is shared by the tap handler, the arrival step and the context
 * menu.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasadomiciliar.api.BuscaOcorrencias;
import br.com.selteren.cpmtracking.dasadomiciliar.api.BuscaPontos;
import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter.PontoAdapter;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

public class ListaPontos extends BaseActivityGps {

    private ListView listView;
    private ConstraintLayout boxLoading;

    /**
     * Re-read on every resume; a value of 0 finishes the activity.
     */
    private int idMov;
    /**
     * Set by each tap or long press, and read later by startLocationUpdates, openIndexPonto and
     * the context menu, so those act on the last stop touched.
     */
    private Ponto pontoSelecionado;
    private SharedUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pontos);
        permissao = new PermissaoUtils(this);

        sp = new SharedUtils(getApplicationContext());
        initXml();
    }
    @Override
    protected void onResume() {
        super.onResume();
        idMov = sp.getIdMov();
        if(idMov == 0) {
            finish();
            return;
        }

        // The extra stays on the intent, so each resume of an activity started with it runs the
        // sync again.
        if(getIntent().getBooleanExtra("inicioRota", false)) syncPontos();
        else carregaLista();

    }

    private void syncPontos() {
        // Chained sync: BuscaPontos runs first and, only on "ok", BuscaOcorrencias follows. run()
        // executes on the caller's thread.
        new BuscaPontos(
                getApplicationContext(), idMov,
                new ListenerOnExecute() {
                    @Override
                    public void onLoading(Bundle bundle) {
                        openDialogLoading(ListaPontos.this, "Carregando Pontos, aguarde um momento!");
                    }
                    @Override
                    public void onFinish(Bundle bundle) {
                        String retorno = bundle.getString("retorno", "erro");
                        String mensagem = bundle.getString("msg", "Erro. Verifique sua internet!");

                        // On success the loading dialog stays open until syncOcorrencias closes
                        // it. On failure the locally stored list is shown instead, as it is when
                        // the occurrence sync fails.
                        if(retorno.equals("ok")) syncOcorrencias();
                        else {
                            closeDialogLoading();
                            msg(mensagem);
                            runOnUiThread(() -> carregaLista());
                        }
                    }
                }
        ).run();
    }
    private void syncOcorrencias() {
        new BuscaOcorrencias(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) { }
            @Override
            public void onFinish(Bundle bundle) {
                String retorno = bundle.getString("retorno", "erro");
                String mensagem = bundle.getString("msg", "Erro. Verifique sua internet!");
                // Both outcomes close the dialog and show the stored list; only a failure also
                // shows the message.
                if(retorno.equals("ok")) {
                    closeDialogLoading();
                    runOnUiThread(() -> carregaLista());
                } else {
                    closeDialogLoading();
                    msg(mensagem);
                    runOnUiThread(() -> carregaLista());
                }
            }
        }).run();
    }

    /** ----- MÉTODOS INICIAIS ----- **/
    private void carregaLista() {
        listView.setAdapter(adapter());
        // The loading box is hidden only once the adapter is set.
        boxLoading.setVisibility(View.GONE);
    }
    private PontoAdapter adapter() {
        return new PontoAdapter(getApplicationContext(), idMov, new PontoAdapter.ListenerAdapter() {
            @Override
            public void onClick(Ponto ponto, int position) {
                // Shown before the worker starts; each exit path below hides it again.
                showLoadList(true);

                new Thread(() -> {
                    pontoSelecionado = ponto;
                    if(!Utils.isLocationEnabled(getApplicationContext())) {
                        showLoadList(false);
                        msg("O GPS está desligado!");
                        return;
                    }

                    //verificar se tem todos pontos atendidos para finalizar rota
                    if(ponto.isPontoFinal()) {
                        // Compared with 1, so a pending count of 1 lets the final stop proceed,
                        // while 2 or more block it.
                        int pendente = PontoModel.countTotalPendenteAtendimento(getApplicationContext(), idMov);
                        if(pendente > 1) {
                            showLoadList(false);
                            msg("Finalize os pendentes antes de finalizar a rota!", true);
                            return;
                        }
                    }

                    //conferir se o ponto já foi finalizado
                    Ponto pontoSalvo = PontoModel.getPontoByIdSol(getApplicationContext(), ponto.getIdSol());
                    // Any status above Global.ST_PONTO_EM_ATENDIMENTO rejects the tap, while a
                    // stop already in service may be reopened.
                    if(pontoSalvo.getSituacao() > Global.ST_PONTO_EM_ATENDIMENTO) {
                        showLoadList(false);
                        msg("Este ponto já foi atendido, atualize sua lista de atendimentos!", true);
                        return;
                    }
                    
                    showLoadList(false);
                    //hora de chegada vazia significa que é o início do ponto
                    if(pontoSalvo.getHrChegada().equals("")) {
                        runOnUiThread(() -> {
                            // Confirming calls startLocationUpdates, which records arrival and
                            // then opens the stop; a stop with an arrival time opens directly from
                            // the worker thread instead.
                            PerguntaDialog.newDialog("Iniciar Atendimento",
                                    "Confirma chegada no Local?",
                                    ListaPontos.this::startLocationUpdates
                            ).show(getSupportFragmentManager(), "alert_chegada_local");
                        });
                    } else openIndexPonto();
                   
                }).start();
            }
            @Override
            public void onLongClick(Ponto ponto, int position) {
                pontoSelecionado = ponto;
                // Registered on each long press; the menu that follows acts on pontoSelecionado.
                registerForContextMenu(listView);
            }
        });
    }

    private void initXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pontos de atendimento");
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.listView);
        boxLoading = findViewById(R.id.boxLoading);
    }
    private void showLoadList(boolean visivel) {
        // Posts to the UI thread so worker threads can call it directly.
        runOnUiThread(() -> boxLoading.setVisibility(visivel ? View.VISIBLE : View.GONE));
    }
    private void openIndexPonto() {
        Intent intent = new Intent(ListaPontos.this, IndexPonto.class);
        intent.putExtra("ponto", pontoSelecionado);
        startActivity(intent);
    }

    /** ----- MÉTODOS DE LOCALIZAÇÂO ----- **/
    protected void startLocationUpdates() {
        // Without location permission nothing happens and no arrival is recorded.
        if(permissao.confereLocalizacao()) {
            new Thread(() -> {
                try {
                    openDialogLoading(this, "Sincronizando dados. Não desligue o celular");
                    startLocation();
                    // Gives location updates six seconds before latitude and longitude are stored
                    // as the start position.
                    Thread.sleep(6000);
                    
                    pontoSelecionado.setHrChegada(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
                    pontoSelecionado.setSituacao(Global.ST_PONTO_EM_ATENDIMENTO);
                    pontoSelecionado.setLatIni(latitude);
                    pontoSelecionado.setLonIni(longitude);
                    // Saved before IndexPonto opens, and the opened stop carries these new arrival
                    // values.
                    PontoModel.atualiza(getApplicationContext(), pontoSelecionado);
                    closeDialogLoading();
                    openIndexPonto();

                } catch(Exception e) {
                    // Any failure here closes the dialog and leaves the stop unopened.
                    closeDialogLoading();
                    msg("Erro ao iniciar ponto!");
                }
            }).start();
        }
    }

    /** ----- MENU DE CONTEXTO ----- **/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_lista_pontos_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The try also covers startActivity, so a missing map app is reported instead of
            // crashing.
            int id = item.getItemId();
            if(id == R.id.actionMapa) {
                // The address is encoded into a geo query with 0,0 coordinates, which lets the map
                // app search by text.
                String geoUri = "geo:0,0?q=" + Uri.encode(String.format("%s %s %s", pontoSelecionado.getEndereco(),
                        pontoSelecionado.getBairro(), pontoSelecionado.getCidade()));
                // Address "Street 1", district "Centre" and city "Town" become the query "Street 1
                // Centre Town", with the spaces encoded as %20.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
                return true;
            }
        } catch (Exception e) { msg("Nenhum aplicativo de GPS encontrado!"); }

        return super.onContextItemSelected(item);
    }

    /** ----- MÉTODOS DE MENU ----- **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_pontos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionSincronizar) {
            //verificar sinal de internet
            if(Utils.isOnline(getApplicationContext())) syncPontos();
            else msg("Impossível atualizar o roteiro. Sem conexão com a internet.");
            return true;
        } else if(id == R.id.actionPontosPendentes) {
            Intent intent = new Intent(ListaPontos.this, ListaSyncPendentes.class);
            // CLEAR_TOP with NEW_TASK reuses an existing ListaSyncPendentes and closes anything
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
