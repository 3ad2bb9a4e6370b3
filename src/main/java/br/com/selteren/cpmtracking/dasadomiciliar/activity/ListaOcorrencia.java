/*
 * Lets the user tick one or more occurrence entries and records them on the Ponto passed in the
 * "ponto" extra. The "origem" extra picks the mode: 1 also closes the point with end time, current
 * location, execution order and finished status, while any other value only attaches the
 * occurrences. If local storage holds no occurrences, the user is offered a sync through
 * BuscaOcorrencias. The same sync is on the options menu and rebuilds the list on success. A
 * confirmed choice is saved on a worker thread, which then starts the background services and
 * closes the screen.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasadomiciliar.api.BuscaOcorrencias;
import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.Ocorrencia;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter.OcorrenciaAdapter;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListaOcorrencia extends BaseActivityGps {

    private ListView lista;
    private Button btnConfirmarOcorrencia;

    /**
     * Filled by onChecked; its order decides which occurrence id is stored on the point.
     */
    private final List<Ocorrencia> ocorrSelecionada = new ArrayList<>();
    private Ponto ponto;
    /**
     * Read from the "origem" extra with default 0; only the value 1 finishes the point.
     */
    private int origem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_ocorrencia);

        // Checked by confirmaOcorrencia before anything is written.
        permissao = new PermissaoUtils(this);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        origem = getIntent().getIntExtra("origem", 0);

        initXml();
        // Runs once per creation, after initXml, so the dialog can use the fragment manager; the
        // list itself is loaded in onResume.
        conferirOcorrencias();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume, and carregaLista clears ocorrSelecionada with it.
        carregaLista();
    }

    /** ----- MÉTODOS INICIAIS ----- **/
    public void conferirOcorrencias() {
        // A count of zero offers the sync, and answering yes runs sincronizarOcorrencia.
        if(OcorrenciaModel.count(this) == 0) {
            PerguntaDialog.newDialog(
                    "Atenção!", "Não encontramos nenhuma ocorrência registrada no sistema, deseja sincronizar as ocorrências?",
                    this::sincronizarOcorrencia
            ).show(getSupportFragmentManager(), "pergunta_alert");
        }
    }
    public void carregaLista() {
        // The new adapter shows every box unchecked, so the selection list starts empty too.
        ocorrSelecionada.clear();
        lista.setAdapter(new OcorrenciaAdapter(this, this::onChecked));
    }
    private void onChecked(boolean checked, Ocorrencia ocorrencia) {
        // remove(Object) drops the first entry equal to the unticked occurrence.
        if(checked) { ocorrSelecionada.add(ocorrencia); }
        else ocorrSelecionada.remove(ocorrencia);
    }

    /** ----- MÉTODOS DE AÇÂO ----- **/
    public void confirmaOcorrencia() {
        // Without location permission nothing happens, and the button stays enabled for a retry.
        if(permissao.confereLocalizacao()) {
            btnConfirmarOcorrencia.setEnabled(false);
            new Thread(() -> {
                try {
                    openDialogLoading(ListaOcorrencia.this, "Sincronizando dados, aguarde até o fim do processo.");
                    // Checked after the loading dialog is open, so that dialog is closed again
                    // before returning.
                    if(ocorrSelecionada.size() == 0) {
                        msg("Escolha pelo menos uma ocorrência");
                        closeDialogLoading();
                        runOnUiThread(() -> btnConfirmarOcorrencia.setEnabled(true));
                        return;
                    }
                    String ocorrencias = "";
                    int idOcorrencia = 0;
                    // Joins the selected names with ", " and keeps the first nonzero id; selecting
                    // A (id 3) then B (id 7) gives "A, B" and idOcorrencia 3.
                    for(int i = 0; i < ocorrSelecionada.size(); i++) {
                        if(idOcorrencia == 0)
                            idOcorrencia = ocorrSelecionada.get(i).get_id();
                        ocorrencias += ocorrencias.equals("") ? ocorrSelecionada.get(i).getOcorrencia() : ", "+ocorrSelecionada.get(i).getOcorrencia();
                    }

                    //origem 1: finaliza o ponto com a localização atual
                    if(origem == 1) {
                        startLocation();
                        // Gives location updates six seconds before the inherited latitude and
                        // longitude are copied into the end position.
                        Thread.sleep(6000);
                        // An execution order of 0 is replaced by the last attended order plus one;
                        // if the last attended stop had order 4, this point gets 5.
                        if(ponto.getOrdemExecucao() == 0) {
                            int ordExec = PontoModel.getUltimoPontoAtendido(getApplicationContext(), ponto.getIdMov());
                            ponto.setOrdemExecucao(ordExec+1);
                        }
                        ponto.setHrFim(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
                        ponto.setLatFim(latitude);
                        ponto.setLonFim(longitude);
                        ponto.setIdOcorrencia(idOcorrencia);
                        ponto.setOcorrencia(ocorrencias);
                        ponto.setSituacao(Global.ST_PONTO_FINALIZADO);
                    }
                    // These apply for every origem; for origem 1 they repeat the values set above.
                    ponto.setIdOcorrencia(idOcorrencia);
                    ponto.setOcorrencia(ocorrencias);
                    // The point is saved before the services start, and the screen closes right
                    // after the success message.
                    PontoModel.atualiza(getApplicationContext(), ponto);
                    ServiceUtils.iniciarServicos(getApplicationContext());
                    msg("Ocorrência registrada com sucesso.");
                    finish();
                } catch (InterruptedException e) {
                    // An interrupted wait saves nothing and leaves the button usable for a retry.
                    e.printStackTrace();
                    closeDialogLoading();
                    runOnUiThread(() -> btnConfirmarOcorrencia.setEnabled(true));
                    msg("Erro ao tentar informar a ocorrência!");

                }
            }).start();
        }
    }


    /** ----- MÉTODOS DE MENU ----- **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ocorrencia, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Available whether or not local storage already holds occurrences.
        if(id == R.id.actionSincOcorrencias) {
            sincronizarOcorrencia();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void sincronizarOcorrencia() {
        // run() executes in the caller's thread; onLoading posts the dialog to the UI thread, and
        // on success carregaLista runs there, discarding the current selection.
        new BuscaOcorrencias(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                runOnUiThread(() -> ListaOcorrencia.this.openDialogLoading(
                        ListaOcorrencia.this, "Sincronizando ocorrências!")
                );
            }
            @Override
            public void onFinish(Bundle bundle) {
                ListaOcorrencia.this.closeDialogLoading();
                String retorno = bundle.getString("retorno", "erro");
                if(retorno.equals("ok")) {
                    msg("Ocorrências carregada com sucesso.");
                    runOnUiThread(() -> carregaLista());
                } else {
                    msg("Erro ao sincronizar, verifique a sua conexão. Tente novamente.");
                }
            }
        }).run();
    }

    private void initXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Lista Ocorrência");
        setSupportActionBar(toolbar);

        lista = findViewById(R.id.listaOcorrencia);
        btnConfirmarOcorrencia = findViewById(R.id.btnConfirmarOcorrencia);
        // confirmaOcorrencia runs only after the user confirms this question.
        btnConfirmarOcorrencia.setOnClickListener(view ->
            PerguntaDialog.newDialog(
                    "Ocorrência",
                    "<br>Confirma registro de ocorrência?",
                    this::confirmaOcorrencia
            ).show(getSupportFragmentManager(), "alert_ocorrencia")
        );

    }
}
