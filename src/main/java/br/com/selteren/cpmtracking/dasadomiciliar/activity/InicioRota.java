/*
 * Collects the odometer reading and vehicle plate for the route passed in the "rota" extra. It
 * checks GPS, connectivity and both fields on a worker thread, then asks for confirmation. Once
 * confirmed, it sends a route-start request with the current location and, on success, replaces
 * itself with FormCheckListVeicular. Identifiers and the delivery person's name come from
 * SharedUtils in onCreate, while odometer and plate are re-read on every attempt. The send button
 * is disabled when an attempt begins and re-enabled on each path that ends without success.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasadomiciliar.api.IniciaRota;
import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasadomiciliar.model.rota.Rota;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

public class InicioRota extends BaseActivityGps {

    private EditText editOdometro, editPlaca;

    /**
     * Odometer and plate are refreshed on each send attempt; the other values are fixed in
     * onCreate and passed unchanged to IniciaRota.
     */
    private String mOdometro, mPlaca, mEntregador, mNumCel, mData;
    private int mIdMov, mIdCel, mIdBase, mIdEntregador;

    Button btnEnviar;

    private SharedUtils sp;
    private Rota rota;

    /** ----- ON CREATE ----- **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_rota);

        sp = new SharedUtils(getApplicationContext());
        // Requires a Rota under the key "rota"; it is dereferenced immediately below and again in
        // inflateXml.
        rota = (Rota)getIntent().getSerializableExtra("rota");

        mIdBase = sp.getIdBase();
        mIdMov = rota.getIdMov();
        mIdCel = sp.getIdCel();
        mIdEntregador = sp.getIdEntregador();
        mEntregador = sp.getNomeEntregador();
        mNumCel = sp.getNumCel();
        // Taken once when the screen is created, so every attempt from this screen sends this same
        // timestamp.
        mData = Utils.getDataHoraAtual();
        
        inflateXml();
    }

    /** ----- MÉTODOS INICIAIS ----- **/
    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Iniciar Rota");
        setSupportActionBar(toolbar);

        TextView textNomeRota = findViewById(R.id.textNomeRota);
        textNomeRota.setText(StringXmlUtils.getHtml("Rota: " + rota.getRota()));

        TextView textNomeMotorista = findViewById(R.id.textNomeMotorista);
        textNomeMotorista.setText(sp.getNomeEntregador());

        editOdometro = findViewById(R.id.editOdometro);
        editPlaca = findViewById(R.id.editPlaca);

        btnEnviar = findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(view -> onBtnEnviar());
    }
    private void onBtnEnviar() {
        // Disabled before the worker starts so repeated taps don't launch parallel checks; each
        // early return below re-enables it on the UI thread.
        btnEnviar.setEnabled(false);
        new Thread(() -> {
            //verificar gps
            if(!Utils.isLocationEnabled(getApplicationContext())) {
                runOnUiThread(() -> {
                    btnEnviar.setEnabled(true);
                    msg("O GPS está desligado!");
                });
                return;
            }

            //verificar sinal de internet
            if(!Utils.isOnline(getApplicationContext())) {
                runOnUiThread(() -> {
                    btnEnviar.setEnabled(true);
                    msg("Impossível iniciar rota. Sem conexão com a internet.", true);
                });
                return;
            }

            // Both values are trimmed, so an odometer holding only spaces counts as empty; the
            // odometer is not checked for being numeric here.
            mOdometro = editOdometro.getText().toString().trim();
            mPlaca = editPlaca.getText().toString().trim();

            boolean confirmar = true;

            if(mOdometro.equals("")) {
                confirmar = false;
                runOnUiThread(() -> editOdometro.setError("Campo obrigatório"));
            }

            // The plate is validated even when the odometer is empty, so both field errors can
            // show in the same attempt.
            boolean placaValida = Utils.validaPlaca(mPlaca);
            if(!placaValida) runOnUiThread(() -> editPlaca.setError("Padrão de pláca inválido"));

            // Either failed check ends the attempt before the confirmation dialog.
            if(!confirmar || !placaValida) {
                runOnUiThread(() -> btnEnviar.setEnabled(true));
                return;
            }

            //abre a confirmação
            // The dialog is shown from the worker thread. Cancelling re-enables the button;
            // confirming hands off to iniciarRota, which starts its own thread.
            PerguntaDialog.newDialog(
                    "Iniciar Rota",
                    "Deseja realmente iniciar a rota <b>"+rota.getRota()+"</b>?",
                    "Confirmar", "Cancelar",
                    this::iniciarRota,
                    () -> runOnUiThread(() -> btnEnviar.setEnabled(true))
            ).show(getSupportFragmentManager(), "dialog_ini_rota");
        }).start();
    }
    private void iniciarRota() {
        // Runs on its own thread because it sleeps and performs the request synchronously through
        // run().
        new Thread(() -> {
            try {
                openDialogLoading(InicioRota.this, "Iniciando rota, não desligue o celular!");
                startLocation();
                // Gives location updates six seconds before the inherited latitude and longitude
                // are copied into the request.
                Thread.sleep(6000);

                // Calling run() directly executes IniciaRota's work on this worker thread; the
                // outcome arrives through onFinish.
                new IniciaRota(getApplicationContext(), mIdMov, mIdCel, mIdEntregador, mIdBase, latitude, longitude,
                        mOdometro, mPlaca, mEntregador, mNumCel, mData, rota.getRota(), new ListenerOnExecute() {
                    @Override
                    public void onLoading(Bundle bundle) {}
                    @Override
                    public void onFinish(Bundle bundle) {
                        // Missing keys fall back to "erro" and a generic message, so only an
                        // explicit "ok" counts as success.
                        String retorno = bundle.getString("retorno", "erro");
                        String mensagem = bundle.getString("msg", "Erro ao tentar iniciar rota!");

                        runOnUiThread(() -> {
                            closeDialogLoading();
                            if(retorno.equals("ok")) {
                                Intent intent = new Intent(InicioRota.this, FormCheckListVeicular.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing
                                // FormCheckListVeicular in the task instead of stacking a new one,
                                // and finish() removes this screen from the back stack.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                msg(mensagem);
                                btnEnviar.setEnabled(true);
                            }
                        });
                    }
                }).run();
            } catch (InterruptedException e) {
                // An interrupted wait abandons the attempt without sending anything and makes the
                // button usable again.
                e.printStackTrace();
                msg("Erro ao tentar iniciar rota!");
                runOnUiThread(() -> btnEnviar.setEnabled(true));
            }
        }).start();

    }
}
