/*
 * Covers the entry screen and phone registration. With no phone registered, the entry screen shows
 * its title, its version and a register button that opens the registration form. The form rejects
 * an empty number, a wrong activation password and an HTTP error response. A correct activation
 * then saves the phone data and couriers and returns to the entry screen. After that, with
 * permissions granted, the entry screen goes straight to login.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void semCelularMostraCadastrarQueAbreOFormulario() {
        // No phone is registered in this test, so the register button is shown.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Bem Vindo!", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The version label is the versaoApp string resource prefixed with v.
        assertEquals("v" + activity.getString(R.string.versaoApp), ((TextView) activity.findViewById(R.id.textVersao)).getText().toString());
        Button btn = activity.findViewById(R.id.btnCadastrar);
        assertEquals(View.VISIBLE, btn.getVisibility());

        btn.performClick();
        assertEquals(FormularioUsuario.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cadastroRecusaErradoEGuardaCelularECouriers() throws Exception {
        StubServer server = TestSupport.newServer();
        FormularioUsuario activity = Robolectric.setupActivity(FormularioUsuario.class);
        EditText num = activity.findViewById(R.id.editNumCel), senha = activity.findViewById(R.id.editSenha);

        // Clicking with an empty number sets the required-field error.
        activity.findViewById(R.id.btnCadastrar).performClick();
        assertEquals("Campo obrigatório", num.getError().toString());

        num.setText(TestSupport.NUM_CEL);
        senha.setText("errada");
        activity.findViewById(R.id.btnCadastrar).performClick();
        // The button is disabled while the request runs, so waiting for it to be enabled again
        // marks the end of the attempt.
        TestSupport.waitFor(() -> activity.findViewById(R.id.btnCadastrar).isEnabled(), 10000);
        // A wrong password leaves the stored number empty.
        assertEquals("", new SharedUtils(activity).getNumCel());

        // an HTTP error status, with no body, is a failed activation too
        TestSupport.servidorComErroHttp();
        senha.setText(TestSupport.SENHA_ATIVACAO);
        activity.findViewById(R.id.btnCadastrar).performClick();
        // Same wait as above; the number is still not stored after the error response.
        TestSupport.waitFor(() -> activity.findViewById(R.id.btnCadastrar).isEnabled(), 10000);
        assertEquals("", new SharedUtils(activity).getNumCel());
        // A fresh server replaces the failing one before the final attempt.
        TestSupport.newServer();

        senha.setText(TestSupport.SENHA_ATIVACAO);
        activity.findViewById(R.id.btnCadastrar).performClick();
        // Success finishes the form, so the test waits on isFinishing rather than on the button.
        TestSupport.waitFor(activity::isFinishing, 10000);
        SharedUtils sp = new SharedUtils(activity);
        // The phone number, cell id 10 and base 1 come from the server's answer, and the couriers
        // it sent are stored, so one is found by password 1234.
        assertEquals(TestSupport.NUM_CEL, sp.getNumCel());
        assertEquals(10, sp.getIdCel());
        assertEquals(1, sp.getIdBase());
        assertEquals("JOAO SILVA", EntregadorModel.getEntregadorBySenha(activity, "1234").getNome());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The form hands control back to the entry screen.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.grantAll();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With a registered phone and permissions granted, the entry screen starts Login as soon
        // as it is set up.
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
