package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.Foto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.FotoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.adapter.CheckListVeicularAdapter;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.FormObservacaoDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

/**
 * Vehicle checklist of the started route: each item is answered yes or no, and a "no" needs an
 * observation or a photo before the checklist can be finished.
 */
public class FormCheckListVeicular extends BaseActivityGps implements CheckListVeicularAdapter.ListenerAdapter {

    private RecyclerView listView;
    private SharedUtils sp;
    private int idMov;
    private CheckListVeicular itemFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_check_list_veicular);

        sp = new SharedUtils(getApplicationContext());
        idMov = sp.getIdMov();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Checklist Veicular");
        setSupportActionBar(toolbar);

        listView = findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnFinalizar).setOnClickListener(view -> onBtnFinalizar());

        carregarLista();
    }

    /**
     * The adapter keeps a snapshot of the items, so it is rebuilt after every change.
     */
    private void carregarLista() {
        listView.setAdapter(new CheckListVeicularAdapter(this, getSupportFragmentManager(), idMov, this));
    }

    @Override
    public void onSwitchChange(CheckListVeicular mCheckListVeicular, int position) {
        mCheckListVeicular.setResposta(mCheckListVeicular.getResposta() == CheckListVeicular.RESPOSTA_SIM
                ? CheckListVeicular.RESPOSTA_NAO : CheckListVeicular.RESPOSTA_SIM);
        CheckListVeicularModel.atualizar(getApplicationContext(), mCheckListVeicular);
        carregarLista();
    }

    @Override
    public void onRegistrarObservacao(CheckListVeicular mCheckListVeicular, int position) {
        FormObservacaoDialog.newDialog(new FormObservacaoDialog.ListenerAdapter() {
            @Override
            public void onConfirma(String info) {
                mCheckListVeicular.setObservacao(info);
                CheckListVeicularModel.atualizar(getApplicationContext(), mCheckListVeicular);
                carregarLista();
            }

            @Override
            public void onRecusa() {}
        }).show(getSupportFragmentManager(), "dialog_observacao");
    }

    @Override
    public void onTirarFoto(CheckListVeicular mCheckListVeicular, int position) {
        itemFoto = mCheckListVeicular;
        abrirCamera(this, mCheckListVeicular.getItem());
    }

    @Override
    public void onVerFoto(CheckListVeicular mCheckListVeicular, int position) {
        Intent intent = new Intent(this, VerFoto.class);
        intent.putExtra("operacaoMobile", mCheckListVeicular.getOperacaoMobile());
        startActivity(intent);
    }

    @Override
    public void onExcluirFoto(CheckListVeicular mCheckListVeicular, int position) {
        FotoModel.deletarByOperacaoMobile(getApplicationContext(), mCheckListVeicular.getOperacaoMobile());
        FotoCompletaModel.deletarByOperacaoMobile(getApplicationContext(), mCheckListVeicular.getOperacaoMobile());
        mCheckListVeicular.setOperacaoMobile("");
        CheckListVeicularModel.atualizar(getApplicationContext(), mCheckListVeicular);
        carregarLista();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_TIRA_FOTO || resultCode != RESULT_OK || data == null || itemFoto == null) return;

        String arquivo = data.getStringExtra("arquivo");
        String imgBase64 = ImgUtils.converteImgToBase64(arquivo);
        String operacaoMobile = Foto.opeMobileCheckItem((int) itemFoto.getId(), itemFoto.getIdMov());

        // A new photo replaces the one the item had.
        if (!itemFoto.getOperacaoMobile().equals("")) onExcluirFoto(itemFoto, 0);

        FotoCompleta fotoCompleta = new FotoCompleta();
        fotoCompleta.setIdMov(idMov);
        fotoCompleta.setTipoFoto(Global.FOTO_CHECK_ITEM);
        fotoCompleta.setFoto(imgBase64);
        fotoCompleta.setOperacaoMobile(operacaoMobile);
        FotoCompletaModel.inserir(getApplicationContext(), fotoCompleta);

        // The parts stay in analysis until the checklist is finished.
        String[] partes = ImgUtils.dividirImagens(imgBase64);
        for (int i = 0; i < partes.length; i++) {
            Foto foto = new Foto();
            foto.setIdMov(idMov);
            foto.setParte(i + 1);
            foto.setPartes(partes.length);
            foto.setTamanho(partes[i].length());
            foto.setFoto(partes[i]);
            foto.setOperacaoMobile(operacaoMobile);
            foto.setSituacao(Global.ST_FOTO_EM_ANALISE);
            foto.setTipoFoto(Global.FOTO_CHECK_ITEM);
            FotoModel.inserir(getApplicationContext(), foto);
        }

        itemFoto.setOperacaoMobile(operacaoMobile);
        CheckListVeicularModel.atualizar(getApplicationContext(), itemFoto);
        ImgUtils.deletarImagem(arquivo);
        carregarLista();
    }

    private void onBtnFinalizar() {
        if (CheckListVeicularModel.countByRespostaNaoSemInfo(getApplicationContext(), idMov) > 0) {
            msg("Informe uma observação ou foto para cada item respondido com NÃO!", true);
            return;
        }

        new Thread(() -> {
            try {
                openDialogLoading(this, "Finalizando checklist. Não desligue o celular!");
                startLocation();
                // Same six-second wait for a location fix as on the other screens.
                Thread.sleep(6000);

                ContentValues cv = new ContentValues();
                cv.put(CheckListVeicularModel.SITUACAO, CheckListVeicular.ST_FINALIZADA);
                cv.put(CheckListVeicularModel.DT_RESPOSTA, Utils.getDataHoraAtual());
                cv.put(CheckListVeicularModel.LAT_RESPOSTA, latitude);
                cv.put(CheckListVeicularModel.LON_RESPOSTA, longitude);
                CheckListVeicularModel.atualizarByIdMov(getApplicationContext(), cv, idMov);

                FotoModel.atualizarBySincronia(getApplicationContext(), idMov, Global.FOTO_CHECK_ITEM);
                FotoCompletaModel.deletarByIdMovAndTipoFoto(getApplicationContext(), idMov, Global.FOTO_CHECK_ITEM);

                sp.checklistVeicular(true);
                ServiceUtils.iniciarServicos(getApplicationContext());

                closeDialogLoading();
                Intent intent = new Intent(this, ListaPontos.class);
                intent.putExtra("inicioRota", true);
                startActivity(intent);
                finish();
            } catch (InterruptedException e) {
                closeDialogLoading();
                msg("Erro ao finalizar checklist!");
            }
        }).start();
    }
}
