/*
 * Robolectric tests of CameraActivity. The first test has no working camera to use, so pressing
 * capture shows the "alert_camera" error, and its negative button ends the screen with no result.
 * The second test reads CameraX's private static "bound" list through reflection to see the
 * Preview configuration. It then drives the flash and restart buttons and the pause/resume
 * lifecycle, checking fields and layout visibility.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.CameraX;
import androidx.camera.core.FlashMode;
import androidx.camera.core.Preview;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.camera.CameraActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void capturaSemCameraMostraOErroECancelarFechaSemResultado() {
        TestSupport.grantAll();
        // The "titulo" extra becomes the screen title.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent(TestSupport.app(), CameraActivity.class).putExtra("titulo", "PNEUS CALIBRADOS")).setup().get();
        // Camera setup is posted to the main looper, so it must run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PNEUS CALIBRADOS", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tirar_foto).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_capture).getVisibility());
        // No error at start: the dialog only appears once capture is attempted.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alert_camera"));

        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment erro = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_camera");
        AlertDialog dialog = (AlertDialog) erro.getDialog();
        assertTrue(dialog.isShowing());
        // The dialog title puts the ERRO_ON_CAPTURE code in parentheses before the message.
        assertEquals("(" + CameraActivity.ERRO_ON_CAPTURE + ") Erro Câmera!", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling sets RESULT_CANCELED and no data intent, so the caller gets no file path.
        assertNull(shadowOf(activity).getResultIntent());
    }

    /** What the stand-in camera was given, read from its bound use cases. */
    private static Object preview() {
        // "bound" is read as a raw List; the config of the first Preview found is returned, and an
        // AssertionError is thrown if nothing is bound yet.
        for (Object useCase : (List<?>) ReflectionHelpers.getStaticField(CameraX.class, "bound")) {
            if (useCase instanceof Preview) return ReflectionHelpers.getField(useCase, "config");
        }
        throw new AssertionError("no preview bound");
    }

    @Test
    public void previewMedidoFlashMantidoEFotoEmRevisaoDescartadaAoSair() {
        TestSupport.grantAll();
        // The controller is kept so that the test can drive pause and resume later.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // the preview is sized from the laid-out TextureView
        Size size = ReflectionHelpers.getField(preview(), "targetResolution");
        // Both dimensions come out positive only if the TextureView was measured before the
        // preview was built.
        assertTrue(size.getWidth() > 0 && size.getHeight() > 0);

        // flash turned on stays on through a restart
        activity.findViewById(R.id.button_flash).performClick();
        activity.findViewById(R.id.btn_reiniciar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity field keeps FLASH ON after btn_reiniciar rebuilds the use cases.
        assertEquals(FlashMode.ON, ReflectionHelpers.getField(activity, "flashMode"));
        // The rebuilt ImageCapture is also created with the kept flash mode, not the default.
        assertEquals(FlashMode.ON, ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "imageCapture"), "flashMode"));

        // a photo under review (as a capture leaves it) is dropped on leaving, and the preview is back
        ((ImageView) activity.findViewById(R.id.ivBitmap)).setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The private mostrarAceitarRejeitarLayout(true) is called through reflection to reach the
        // review layout without a real capture.
        ReflectionHelpers.callInstanceMethod(activity, "mostrarAceitarRejeitarLayout", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Pausing and resuming the screen is what discards the photo under review.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tirar_foto).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textureView).getVisibility());
        // The accept/reject bar is INVISIBLE rather than GONE once the preview is back.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_aceitar_rejeitar_buttons).getVisibility());
    }
}
