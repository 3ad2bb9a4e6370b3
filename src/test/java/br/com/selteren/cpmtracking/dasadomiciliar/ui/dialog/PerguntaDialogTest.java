/*
 * Checks that a PerguntaDialog built with newDialogBundle calls only its own listener, even after
 * an earlier newDialog confirmation ran in the same activity. A refusal calls nothing, and a
 * confirmation passes the listener a Bundle that carries the dialog's title.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerguntaDialogTest {

    /** Shows the dialog and presses one of its buttons (the dialog answers through the main looper). */
    private static void responder(FragmentActivity activity, PerguntaDialog dialog, int botao) {
        // show commits the fragment. Idling the main looper lets the AlertDialog be created and
        // shown before its button is looked up.
        dialog.show(activity.getSupportFragmentManager(), "pergunta");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog.getDialog()).getButton(botao).performClick();
        // Idles again so that the posted answer has run before the caller checks the calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogoComBundleSoRespondeAoProprioListener() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> chamadas = new ArrayList<>();
        // an earlier dialog leaves its confirm listener behind
        responder(activity, PerguntaDialog.newDialog("Antes", "Confirma?", () -> chamadas.add("anterior")),
                AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("anterior"), chamadas);
        chamadas.clear();

        // The negative button must call neither the new listener nor the one the earlier dialog
        // left behind.
        responder(activity, PerguntaDialog.newDialogBundle("Atenção", "Recusa?", bundle -> chamadas.add("bundle")),
                AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(), chamadas);

        responder(activity, PerguntaDialog.newDialogBundle("Atenção", "Confirma?", bundle -> chamadas.add(bundle.getString("titulo"))),
                AlertDialog.BUTTON_POSITIVE);
        // The Bundle handed to the listener holds the title under the key titulo.
        assertEquals(List.of("Atenção"), chamadas);
    }
}
