package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

/**
 * The point in attendance: leads to finishing it or to logging an occurrence for it.
 */
public class IndexPonto extends BaseActivity {

    private Ponto ponto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_ponto);

        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        new SharedUtils(getApplicationContext()).setIdSol(ponto.getIdSol());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Atendimento");
        setSupportActionBar(toolbar);

        // Same texts as the row of the points list.
        TextView textNome = findViewById(R.id.textNome);
        textNome.setText(StringXmlUtils.getHtml("<b>O.S: " + ponto.getIdSol() + "</b>"));
        TextView textEndereco = findViewById(R.id.textEndereco);
        textEndereco.setText(StringXmlUtils.getHtml("<b>Endereço: </b>" + ponto.getEndereco() + " " + ponto.getBairro() + " " + ponto.getCidade()));
        TextView textJanela = findViewById(R.id.textJanela);
        textJanela.setText(StringXmlUtils.getHtml("<b>Horário: </b>" + ponto.getHrIniPrev()));
        TextView textComplemento = findViewById(R.id.textComplemento);
        boolean isComplementoVazio = ponto.getComplemento().equals("") || ponto.getComplemento().equals("0");
        textComplemento.setVisibility(isComplementoVazio ? View.GONE : View.VISIBLE);
        textComplemento.setText(StringXmlUtils.getHtml("<b>Complemento: </b>" + ponto.getComplemento()));

        findViewById(R.id.btnFinalizar).setOnClickListener(view -> onBtnFinalizar());
        findViewById(R.id.btnOcorrencia).setOnClickListener(view -> onBtnOcorrencia());
    }

    private void onBtnFinalizar() {
        if (ponto.getHrIniAtendimento().equals("")) {
            ponto.setHrIniAtendimento(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
            PontoModel.atualizaHrIniatendimento(getApplicationContext(), ponto);
        }

        Intent intent = new Intent(this, FinalizarPonto.class);
        intent.putExtra("ponto", ponto);
        startActivity(intent);
        finish();
    }

    private void onBtnOcorrencia() {
        Intent intent = new Intent(this, ListaOcorrencia.class);
        intent.putExtra("ponto", ponto);
        intent.putExtra("origem", 1);
        startActivity(intent);
        finish();
    }
}
