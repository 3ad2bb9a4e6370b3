/*
 * Common base for the app's screens. It keeps the display on, holds the request codes for
 * launching the camera, signature and barcode screens for a result, and passes permission results
 * to a PermissaoUtils instance. It also offers toast, snackbar and error-dialog helpers, plus a
 * modal loading dialog held in mLoading that onDestroy closes. Subclasses must assign permissao
 * before a permission result arrives or abrirCodBarras is called, because both use it directly.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selteren.cpmtracking.dasadomiciliar.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog.ErroDialog;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.PermissaoUtils;

import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    protected ProgressDialog dialog, mLoading;
    /**
     * Each launched screen gets its own code, so the result handler can tell which screen
     * answered.
     */
    protected int REQUEST_TIRA_FOTO = 102;
    protected int REQUEST_ASSINATURA = 101;
    protected int REQUEST_BARCODE = 140;
    protected PermissaoUtils permissao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Deixa a tela acesa
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        closeDialogLoading();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        int result;
        // The branch follows the mode PermissaoUtils is currently set to, not the requestCode.
        int tipoPermissao = permissao.getTipoPermissao();

        switch (tipoPermissao) {

            // Permissão regressiva
            case PermissaoUtils.PERMISSAO_REGRESSIVO:
                result =  permissao.onPermissaoRegressiva(requestCode,grantResults);
                // In the countdown mode, the success message appears only when the step returns 0
                // and the final step has been reached. Any other result ends here without
                // feedback.
                if(result == 0){
                    if(permissao.getFimRegressivo()){
                        permissao.msgSucesso();
                    }
                }
                break;

            // Permissão em cascata
            case PermissaoUtils.PERMISSAO_CASCATA:
                permissao.onPermissaoCascata(requestCode, grantResults);
                break;

            default: permissao.onPermissao(requestCode, grantResults);
        }
    }

    protected void abrirCamera(Context context, String titulo){
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("titulo",titulo);
        startActivityForResult(intent,REQUEST_TIRA_FOTO);
    }

    protected void abrirCodBarras(Context context, int origem, String titulo){
        // The scanner opens only when both the camera check and the storage check pass. Otherwise
        // nothing is launched here.
        if(permissao.confereCamera()){
            if(permissao.confereArmazenamento()){
                Intent intent = new Intent(context, BarcodeScanner.class);
                intent.putExtra("origem",origem);
                intent.putExtra("titulo",titulo);
                startActivityForResult(intent,REQUEST_BARCODE);
            }
        }

    }

    public void msg(String msg){
        msg(msg,false);
    }

    /**
     * Posts to the UI thread, so worker threads can call it. The maior flag picks the long toast
     * duration.
     */
    protected void msg(final String msg, final boolean maior) {
        runOnUiThread(() -> {
            Toast.makeText(BaseActivity.this, msg, maior ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        });
    }

    protected void showSnackBar(String msg){
        showSnackBar(msg,false);
    }

    protected void showSnackBar(String msg, boolean longTime){
        Snackbar.make(
                findViewById(android.R.id.content),
                msg,
                longTime ? Snackbar.LENGTH_LONG: Snackbar.LENGTH_SHORT
        ).show();
    }

    protected void openDialogLoading(Activity activity, final String mensagem){
        runOnUiThread(() -> {
            // The dialog is indeterminate and cannot be cancelled, so it stays until
            // closeDialogLoading runs.
            mLoading = ProgressDialog.show(activity, "Aguarde...",mensagem, true, false);
        });
    }

    public void closeDialogLoading(){
        runOnUiThread(() -> {
            // Does nothing when no dialog was opened or it is already dismissed, which lets
            // onDestroy call this on every screen.
            if(mLoading != null){
                if(mLoading.isShowing()){
                    mLoading.dismiss();
                }
            }
        });
    }

    protected void erroDialog(){

        // Shows a fixed HTML message for labels that contain characters other than letters and
        // digits.
        new ErroDialog().newInstance("<br>Etiqueta <b>fora de padrão</b>.<br>Somente são permitidos letras e números.").show(getSupportFragmentManager(), "erro_alert");
    }

    protected void showErro(String msg){
        new ErroDialog().newInstance(msg).show(getSupportFragmentManager(), "erro_alert");
    }
}
