/*
 * Captures a handwritten signature and returns it to the calling screen as a file. On creation it
 * builds the toolbar and a caption holding the current date and time, the courier name and the
 * phone number from SharedUtils. The caption is kept in infoImg and shown above the pad. When the
 * confirm menu item is chosen, the caption and the pad's bitmap go to ImgUtils, and the file name
 * it returns is sent back as the "arquivo" extra with RESULT_OK. The clear item only wipes the
 * pad.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.assinatura;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import com.github.gcacace.signaturepad.views.SignaturePad;

public class Assinatura extends AppCompatActivity {

    private SignaturePad mSignaturePad;
    private String infoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);
        // This fills infoImg during onCreate, so the caption already exists before any menu item
        // can reach gravaFoto.
        inflateXml();

        mSignaturePad = findViewById(R.id.signature_pad);
    }

    public void gravaFoto() {
        Bitmap assinatura   = mSignaturePad.getSignatureBitmap();
        String arquivo      = ImgUtils.getArquivoImgAssinado(getApplicationContext(), assinatura, infoImg);

        // If ImgUtils returns null, the activity stays open and shows no message, so the user can
        // confirm again.
        if (arquivo != null){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("arquivo",arquivo);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assinatura, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.actionConfirmar){
            gravaFoto();
            return true;
        }else if(id == R.id.actionLimpar){
            mSignaturePad.clear();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void inflateXml(){
        SharedUtils sharedUtils  = new SharedUtils(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Assinatura");
        setSupportActionBar(toolbar);

        String data     = Utils.getDataHoraAtual("dd/MM/yyyy HH:mm:ss");
        String usuario  = confereString(sharedUtils.getNomeEntregador());
        // A name longer than ten characters keeps its first ten and gains a dot, so "ABCDEFGHIJKL"
        // becomes "ABCDEFGHIJ.". Shorter names pass through unchanged.
        usuario         = usuario.length() > 10 ? usuario.substring(0,10) + "." : usuario;
        String celular  = confereString(sharedUtils.getNumCel());

        infoImg = "Data: "+data+" - Motorista: "+usuario+" - Celular: "+celular;

        TextView textInfoImg = findViewById(R.id.textInfoImg);
        textInfoImg.setText(infoImg);
    }

    /**
     * Replaces an empty value with "N. Info" so the caption never shows a blank field.
     */
    private String confereString(String str){
        if(str.equals("")){
            str = "N. Info";
        }
        return str;
    }

}
