/*
 * Tests three image screens. VerFoto looks up a stored full photo by its operacaoMobile extra and
 * shows it decoded, or shows a toast when no record matches. Assinatura shows a caption built from
 * the registered phone and courier, and returns the drawn signature as a JPEG file. BarcodeScanner
 * takes its title and an origin from the intent, and returns the scanned code together with that
 * origin. Image sizes are checked after decoding to show that each image passed intact through
 * storage.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompletaModel;

/** The screens around images: VerFoto, Assinatura, BarcodeScanner. */
@RunWith(RobolectricTestRunner.class)
public class TelasDeImagemTest {

    @Test
    public void verFotoMostraAFotoGuardadaOuAvisaSemFoto() {
        // A 64 by 48 bitmap compressed as JPEG at quality 90 becomes the stored photo, so the size
        // shown proves the screen decoded this record.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        FotoCompleta foto = new FotoCompleta();
        foto.setIdMov(1001);
        foto.setTipoFoto(Global.FOTO_CHECK_ITEM);
        foto.setOperacaoMobile("20240101_3_1_1001");
        // The photo is stored as Base64 text of the JPEG bytes, which the screen must decode back
        // into a bitmap.
        foto.setFoto(Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        FotoCompletaModel.inserir(TestSupport.app(), foto);

        // The extra selects the record by the same operacaoMobile that was inserted.
        VerFoto tela = Robolectric.buildActivity(VerFoto.class,
                new Intent(TestSupport.app(), VerFoto.class).putExtra("operacaoMobile", "20240101_3_1_1001")).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) tela.findViewById(R.id.ImgFoto)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(48, shown.getHeight());

        // A second screen asks for an operacaoMobile that no record has; idling the looper lets
        // the posted toast appear.
        Robolectric.buildActivity(VerFoto.class,
                new Intent(TestSupport.app(), VerFoto.class).putExtra("operacaoMobile", "20240101_2_1_1001")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Não foi possível mostrar a foto!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assinaturaDesenhadaVoltaComoJpegComALegenda() {
        // The courier's name and id, together with the phone's number, feed the caption.
        TestSupport.registerPhone().registrarEntregador("MARIA SOUZA", 502);
        Assinatura tela = Robolectric.setupActivity(Assinatura.class);
        String legenda = ((TextView) tela.findViewById(R.id.textInfoImg)).getText().toString();
        // The caption carries the current date and time, the courier name cut to its first ten
        // characters plus a dot, and the phone number. The pattern therefore fixes only the layout
        // of the date and time, and the legenda argument shows the actual text on failure.
        assertTrue(legenda, legenda.matches("Data: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d - Motorista: MARIA SOUZ\\. - Celular: 11987654321"));

        SignaturePad pad = tela.findViewById(R.id.signature_pad);
        // The pad is given a 600 by 300 layout by hand because no window lays it out, and the
        // saved JPEG must match that size.
        pad.measure(0, 0);
        pad.layout(0, 0, 600, 300);
        long t = SystemClock.uptimeMillis();
        // One stroke: down at (50,150), then ten moves 40 px right every 20 ms with y alternating,
        // so i=1 gives (90,190) and i=10 gives (450,150), then up at (480,150) at 240 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 150, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50 + i * 40, 150 + (i % 2) * 40, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 480, 150, 0));
        assertFalse(pad.isEmpty());

        // Confirming finishes the screen with RESULT_OK and puts the saved file's path in the
        // arquivo extra.
        shadowOf(tela).clickMenuItem(R.id.actionConfirmar);
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        File arquivo = new File(shadowOf(tela).getResultIntent().getStringExtra("arquivo"));
        assertTrue(arquivo.exists());
        // Decoding the file gives back the pad's 600 by 300 size.
        Bitmap jpeg = BitmapFactory.decodeFile(arquivo.toString());
        assertEquals(600, jpeg.getWidth());
        assertEquals(300, jpeg.getHeight());
    }

    @Test
    public void barcodeAbreComOTituloEDevolveOCodigoEAOrigem() throws Exception {
        // All permissions are granted before the scanner screen is set up.
        TestSupport.grantAll();
        BarcodeScanner tela = Robolectric.buildActivity(BarcodeScanner.class, new Intent(TestSupport.app(), BarcodeScanner.class)
                .putExtra("titulo", "Leia a etiqueta").putExtra("origem", 3)).setup().get();
        assertEquals("Leia a etiqueta", ((Toolbar) tela.findViewById(R.id.toolbar)).getTitle().toString());

        // Host limit: closing the beep's sound file needs java.io opened to Robolectric, so no beep.
        Field beep = BarcodeScanner.class.getDeclaredField("beepManager");
        // beepManager is private, so reflection is needed to reach it and switch the beep off.
        beep.setAccessible(true);
        ((BeepManager) beep.get(tela)).setBeepEnabled(false);
        // What the library's decoder hands to the callback the screen registered with decodeContinuous.
        BarcodeView view = ((DecoratedBarcodeView) tela.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The BarcodeView keeps the registered callback in a private field; calling it with a
        // CODE_128 result runs the screen's handling without a camera.
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(view)).barcodeResult(new BarcodeResult(new Result("ETQ12345", null, null, BarcodeFormat.CODE_128), null));

        // The screen finishes at once with RESULT_OK, returning the code in scanResult and the
        // origin 3 it was given.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("ETQ12345", shadowOf(tela).getResultIntent().getStringExtra("scanResult"));
        assertEquals(3, shadowOf(tela).getResultIntent().getIntExtra("origem", 0));
    }
}
