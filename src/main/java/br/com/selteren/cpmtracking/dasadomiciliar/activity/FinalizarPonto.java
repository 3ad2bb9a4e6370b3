/*
 * Closes out service at one stop. The stop arrives in the intent; the screen collects an optional
 * occurrence note and, for the route's final stop, the ending odometer. After validation and a
 * confirmation dialog, it waits for a GPS fix, stamps end time, situation, coordinates and
 * execution order on the stop, and saves it. It then closes the route in shared preferences when
 * the stop is final, restarts services and finishes. The button stays disabled during each attempt
 * and is re-enabled when validation, confirmation or finishing fails.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.Ocorrencia;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.edittext.EditTextLimiteChar;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

public class FinalizarPonto extends BaseActivityGps {
    /**
     * Serializable stop taken from the "ponto" extra; it is changed and saved in place, and handed
     * back to IndexPonto on back navigation.
     */
    private Ponto ponto;
    private Button btnFinalizar;
    private RelativeLayout boxOdometro;
    private EditTextLimiteChar editOcorrencia;
    private EditText editOdoFim;
    private TextView textOdoIni;

    /**
     * Read once in onCreate for display only; conferirFormulario reads the stored value again from
     * preferences.
     */
    private String odoInicial;

    private SharedUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_ponto);

        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        odoInicial = sp.getOdometroInicial();

        // Every other method reads this stop, so the activity depends on the caller putting a
        // Ponto under "ponto".
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

        initXml();
    }

    @Override
    public void onBackPressed() {
        // A stop with no attendance start time gets the current time as its start and is saved
        // before leaving, so backing out still records it as started.
        if(ponto.getHrIniAtendimento().equals("")){
            ponto.setHrIniAtendimento(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
            PontoModel.atualiza(getApplicationContext(), ponto);
        }

        Intent it = new Intent(this, IndexPonto.class);
        it.putExtra("ponto", ponto);
        startActivity(it);
        finish();
    }

    private void initXml(){
        final Toolbar tlb = findViewById(R.id.toolbar_android_default);
        tlb.setTitle("Finalizar Atendimento");
        this.setSupportActionBar(tlb);

        btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setOnClickListener(v -> onBtnFinalizar());

        //Ocorrencia
        editOcorrencia = new EditTextLimiteChar(
                this.findViewById(R.id.editOcorrencia), this.findViewById(R.id.textLimiteOcorrencia), 2000);

        boxOdometro = findViewById(R.id.boxOdometro);
        editOdoFim = findViewById(R.id.editOdoFim);
        textOdoIni = findViewById(R.id.textOdoIni);
        textOdoIni.setText(StringXmlUtils.getHtml("<b>Odômetro Inicial: </b>" + odoInicial));

        // Only the route's final stop asks for an ending odometer, matching the checks in
        // conferirFormulario and finalizarAtendimento.
        if (ponto.isPontoFinal()) {
            boxOdometro.setVisibility(View.VISIBLE);
        }
    }

    private void onBtnFinalizar(){
        // Disabled before validation so repeated taps cannot open several confirm dialogs;
        // re-enabled when validation fails, the dialog is cancelled or finishing cannot go on.
        btnFinalizar.setEnabled(false);
        // Validation runs on a worker thread, which is why its field errors and button changes are
        // posted with runOnUiThread.
        new Thread(() -> {

            if(conferirFormulario()) {
                // Confirming runs finalizarAtendimento; cancelling only re-enables the button.
                PerguntaDialog.newDialog("Finalizar Atendimento", "Deseja realmento finalizar o atendimento ao ponto?",
                        () -> finalizarAtendimento(), () -> btnFinalizar.setEnabled(true)).show(getSupportFragmentManager(), "dialo_finalizar");
            }else{
                runOnUiThread(() -> btnFinalizar.setEnabled(true));
            }

        }).start();
    }

    private void finalizarAtendimento(){
        // Without location permission nothing is saved and the button is re-enabled.
        if(permissao.confereLocalizacao()){
            new Thread(() -> {

                try {
                    openDialogLoading(this, "Finalizando ponto. Não desligue o celular!");

                    // Location updates start here, and the six-second sleep gives them time to
                    // fill latitude and longitude before they are copied to the stop.
                    startLocation();

                    Thread.sleep(6000);

                    // An order of 0 means none was assigned yet; the stop takes the next one in
                    // its movement, e.g. last attended order 3 gives 4.
                    if (ponto.getOrdemExecucao() == 0) {
                        int ultimaOrdem = PontoModel.getUltimoPontoAtendido(getApplicationContext(), ponto.getIdMov());
                        ponto.setOrdemExecucao(ultimaOrdem + 1);
                    }
                    // Only a non-empty note sets the "attended" occurrence id and stores the text.
                    if (!editOcorrencia.getText().equals("")) {
                        ponto.setIdOcorrencia(Ocorrencia.ID_OCORR_PONTO_ATENDIDO);
                        ponto.setOcorrencia(editOcorrencia.getText());
                    }

                    ponto.setHrFim(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
                    ponto.setSituacao(Global.ST_PONTO_FINALIZADO);
                    ponto.setLatFim(latitude);
                    ponto.setLonFim(longitude);
                    if (ponto.isPontoFinal()) {
                        ponto.setOdometroFinal(editOdoFim.getText().toString().trim());
                    }

                    // One save carries every field set above; the route is closed in preferences
                    // only after it succeeds.
                    PontoModel.atualiza(getApplicationContext(), ponto);

                    if(ponto.isPontoFinal()){
                        sp.finalizarRota();
                    }

                    ServiceUtils.iniciarServicos(getApplicationContext());

                    closeDialogLoading();
                    finish();
                }catch (Exception ex) {
                    closeDialogLoading();
                    msg("Erro ao finalizar ponto!");
                    runOnUiThread(() -> btnFinalizar.setEnabled(true));
                }
            }).start();
        } else {
            btnFinalizar.setEnabled(true);
        }
    }

    /**
     * Non-final stops pass with no checks. For a final stop, an empty field fails with "Campo
     * Obrigatório"; with initial 1200, 1150 fails and 1200 passes. Non-numeric input throws, is
     * caught and fails with no field message.
     */
    private boolean conferirFormulario(){
        boolean retorno = true;

        try {
            if (ponto.isPontoFinal()) {
                String odoFim = editOdoFim.getText().toString().trim();

                // Clears any earlier error before this round of checks.
                runOnUiThread(() -> editOdoFim.setError(null));

                if (!odoFim.equals("")) {
                    int odoI = Integer.parseInt(sp.getOdometroInicial());
                    int odoF = Integer.parseInt(odoFim);

                    if (odoF < odoI) {
                        runOnUiThread(() -> editOdoFim.setError("Odometro final não pode ser menor que odometro inicial"));
                        retorno = false;
                    }
                }else{
                    runOnUiThread(() -> editOdoFim.setError("Campo Obrigatório"));
                    retorno = false;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            retorno = false;
        }

        return retorno;
    }
}
