package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.api.AtivaCelular;
import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;

/**
 * Registers the phone: number and activation password go to the server, which answers with the
 * phone ids and the couriers of its base.
 */
public class FormularioUsuario extends BaseActivity {

    private EditText editNumCel, editSenha;
    private Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_usuario);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Cadastro");
        setSupportActionBar(toolbar);

        editNumCel = findViewById(R.id.editNumCel);
        editSenha = findViewById(R.id.editSenha);

        btnCadastrar = findViewById(R.id.btnCadastrar);
        btnCadastrar.setOnClickListener(view -> onBtnCadastrar());
    }

    private void onBtnCadastrar() {
        String numCel = editNumCel.getText().toString().trim();
        String senha = editSenha.getText().toString().trim();

        boolean confirmar = true;

        if (numCel.equals("")) {
            confirmar = false;
            editNumCel.setError("Campo obrigatório");
        }

        if (senha.equals("")) {
            confirmar = false;
            editSenha.setError("Campo obrigatório");
        }

        if (!confirmar) return;

        btnCadastrar.setEnabled(false);
        new AtivaCelular(getApplicationContext(), numCel, senha, new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle dados) {
                openDialogLoading(FormularioUsuario.this, "Ativando celular...");
            }

            @Override
            public void onFinish(Bundle dados) {
                runOnUiThread(() -> {
                    closeDialogLoading();
                    msg(dados.getString(AtivaCelular.STR_MENSAGEM));
                    if ("ok".equals(dados.getString("retorno"))) {
                        startActivity(new Intent(FormularioUsuario.this, MainActivity.class));
                        finish();
                    } else {
                        btnCadastrar.setEnabled(true);
                    }
                });
            }
        }).run();
    }
}
