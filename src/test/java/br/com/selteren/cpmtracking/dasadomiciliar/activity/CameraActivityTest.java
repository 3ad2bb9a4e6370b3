package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.camera.CameraActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void capturaSemCameraMostraOErroECancelarFechaSemResultado() {
        TestSupport.grantAll();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent(TestSupport.app(), CameraActivity.class).putExtra("titulo", "PNEUS CALIBRADOS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PNEUS CALIBRADOS", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tirar_foto).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_capture).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("alert_camera"));

        activity.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment erro = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_camera");
        AlertDialog dialog = (AlertDialog) erro.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("(" + CameraActivity.ERRO_ON_CAPTURE + ") Erro Câmera!", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
