/*
 * Serves as the entry screen and decides where to go on every start. Each onStart deletes leftover
 * update installers and checks permissions through PermissaoUtils. It then reads the stored phone
 * number. With no number, a button leads to FormularioUsuario. With a number and permissaoCascata
 * returning true, it goes straight to Login; otherwise an "Avançar" button leads there. Each path
 * that opens another screen finishes this one.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

import java.io.File;

public class MainActivity extends BaseActivity {
    /**
     * Looked up in iniciarAtivacao and reused by both button setups, each of which sets its own
     * click action.
     */
    private Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        inflateXml();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs before routing, so every start first cleans up after a finished update.
        limparFileApk();

        iniciarAtivacao();
    }

    private void iniciarAtivacao() {
        mostrarMenu();

        btnCadastrar = findViewById(R.id.btnCadastrar);
        permissao = new PermissaoUtils(this);

        // Its result decides between opening Login directly and waiting for the user to tap the
        // button.
        boolean ativado = permissao.permissaoCascata();

        String cel = new SharedUtils(getApplicationContext()).getNumCel();

        // An empty number means no phone has been registered yet.
        if (!cel.equals("")) {
            if (ativado) {
                iniciarLogin();
            } else {
                acaoLogin();
            }
        } else {
            acaoCadastrarCelular();
        }
    }

    private void iniciarLogin(){
        startActivity(new Intent(MainActivity.this, Login.class));
        finish();
    }

    private void acaoCadastrarCelular(){
        btnCadastrar.setVisibility(View.VISIBLE);
        btnCadastrar.setOnClickListener(view -> {
            // Disabled on the first tap, so a second tap cannot open the form twice.
            btnCadastrar.setEnabled(false);

            startActivity(new Intent(MainActivity.this, FormularioUsuario.class));
            finish();
        });
    }

    private void acaoLogin(){
        btnCadastrar.setVisibility(View.VISIBLE);
        // The same button is reused here with different text and a different destination.
        btnCadastrar.setText("Avançar");
        btnCadastrar.setOnClickListener(view -> {
            btnCadastrar.setEnabled(false);
            iniciarLogin();
        });
    }

    //deletar o apk baixado pela atualização
    private void limparFileApk(){

        try {
            // The update apk is kept in the app's own folders (AtualizarApp: cache, DownloadController:
            // Download); deleting it keeps old installers from piling up. A SecurityException is only
            // logged.
            for (File file : new File[]{new File(getCacheDir(), Global.FILE_DOWNLOAD),
                    new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Global.FILE_DOWNLOAD)}) {
                // The exists check skips a location that holds no downloaded file.
                if(file.exists()){
                    file.delete();
                }
            }
        }catch (SecurityException ex){
            ex.printStackTrace();
        }

    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Bem Vindo!");
        setSupportActionBar(toolbar);

        TextView textVersao = findViewById(R.id.textVersao);
        // Shows the app version from a string resource, prefixed with "v".
        textVersao.setText("v" + getApplicationContext().getResources().getString(R.string.versaoApp));
    }

    private void mostrarMenu(){
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // The progress bar gives way to the logo once the startup decision is made.
        progressBar.setVisibility(View.GONE);

        ImageView imgLogo = findViewById(R.id.imgLogo);
        imgLogo.setVisibility(View.VISIBLE);
    }

}
