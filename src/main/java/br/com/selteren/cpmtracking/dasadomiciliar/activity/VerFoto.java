/*
 * Shows one stored photo at full size. The operation id from the "operacaoMobile" intent extra is
 * looked up through FotoCompletaModel, and the Base64 photo in the found record is decoded into a
 * bitmap for the ImgFoto view.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import android.os.Bundle;
import android.widget.ImageView;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ImgUtils;

public class VerFoto extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_foto);

        String operacaomobile   = getIntent().getStringExtra("operacaoMobile");
        FotoCompleta fotoCompleta   = FotoCompletaModel.getByOperacaoMobile(getApplicationContext(), operacaomobile);

        // When no record matches the id, the image view stays empty and the user only gets a long
        // toast saying the photo cannot be shown.
        if(fotoCompleta != null){
            ((ImageView)findViewById(R.id.ImgFoto)).setImageBitmap(ImgUtils.converteImgBase64ToBitmapFull(fotoCompleta.getFoto()));
        }else{
            msg("Não foi possível mostrar a foto!", true);
        }
    }
}
