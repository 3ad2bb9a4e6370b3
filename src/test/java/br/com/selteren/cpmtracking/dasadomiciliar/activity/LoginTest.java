/*
 * Exercises the login screen. It covers password checks, the courier saved on success, and where
 * each login leads given the route and checklist state in shared preferences. It also covers
 * password sync from the server and shutting location updates down through the close-GPS
 * confirmation. setUp registers the phone, grants all permissions and binds the location updates
 * service before any screen is built. entrar types the password, clicks login and idles the main
 * looper, so the result can be asserted straight away.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.Entregador;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasadomiciliar.service.LocationUpdatesService;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.GpsUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Preferences wrapper returned by phone registration; the test reads the saved courier from it
     * and sets the route and checklist state through it.
     */
    private SharedUtils sp;
    /**
     * The bound location service, checked at the end to have stopped itself.
     */
    private LocationUpdatesService service;

    @Before
    public void setUp() {
        sp = TestSupport.registerPhone();
        TestSupport.grantAll();
        service = TestSupport.bindLocationService();
    }

    private static void entrar(Login activity, String senha) {
        ((EditText) activity.findViewById(R.id.editSenha)).setText(senha);
        activity.findViewById(R.id.btnLogin).performClick();
        // Idling the main looper runs whatever the click posted, so errors and started activities
        // are visible right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String proxima(Login activity) {
        // Dereferences the next started intent without a null check, so it is used only where a
        // start is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void senhaRecusadaNoCampoEConhecidaSalvaEntregadorESegueConformeEstado() {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login activity = controller.get();
        EditText senha = activity.findViewById(R.id.editSenha);

        // A password of only spaces fails the field check, and an unknown password gets the
        // not-found error; neither saves a courier, so the id stays 0.
        entrar(activity, "  ");
        assertEquals("Preencha a senha corretamente.", senha.getError().toString());
        entrar(activity, "9999");
        assertEquals("Usuário NÃO encontrado", senha.getError().toString());
        assertEquals(0, sp.getIdEntregador());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A known password saves courier 501 and the courier's name, and shows the start-work
        // button.
        entrar(activity, "1234");
        assertEquals(501, sp.getIdEntregador());
        assertEquals("JOAO SILVA", sp.getNomeEntregador());
        View btnInicio = activity.findViewById(R.id.btnInicioTrabalho);
        assertEquals(View.VISIBLE, btnInicio.getVisibility());
        // Starting work turns location updates on and opens the route list, while the login form
        // stays visible.
        btnInicio.performClick();
        assertTrue(GpsUtils.requestingLocationUpdates(activity));
        assertEquals(ListaRotas.class.getName(), proxima(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollLogin).getVisibility());

        // Updates now on: the next logins go straight to the screen of the current state.
        sp.iniciarRota(1001, "ROTA ZONA SUL", "100");
        controller.pause().resume();
        entrar(activity, "1234");
        assertEquals(FormCheckListVeicular.class.getName(), proxima(activity));

        // Once the checklist is marked done, login skips the form and goes to the points list.
        sp.checklistVeicular(true);
        controller.pause().resume();
        entrar(activity, "1234");
        assertEquals(ListaPontos.class.getName(), proxima(activity));
    }

    @Test
    public void sincronizarTrazAsSenhasDoServidor() throws Exception {
        TestSupport.newServer();
        Login activity = Robolectric.setupActivity(Login.class);
        // Before the sync, the second password is unknown locally.
        assertNull(EntregadorModel.getEntregadorBySenha(activity, "5678"));

        // The sync menu item fetches passwords from the stub server, and its toast text marks
        // completion; the test waits up to 10 s for it.
        shadowOf(activity).clickMenuItem(R.id.actionSincronizar);
        TestSupport.waitFor(() -> "Senhas sincronizadas.".equals(ShadowToast.getTextOfLatestToast()), 10000);

        Entregador maria = EntregadorModel.getEntregadorBySenha(activity, "5678");
        // The synced courier is stored under the server's id 502 with its name.
        assertEquals(502, maria.get_id());
        assertEquals("MARIA SOUZA", maria.getNome());
    }

    @Test
    public void fecharGpsConfirmadoParaAtualizacoesEFechaTudo() {
        Login activity = Robolectric.setupActivity(Login.class);
        // With updates off, close-GPS only shows a toast and adds no confirmation fragment.
        activity.findViewById(R.id.btnFecharGps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GPS já está desativado!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rotina_trabalho_fragment"));

        // Logging in and starting work turns updates on, so the close button now asks for
        // confirmation.
        entrar(activity, "1234");
        activity.findViewById(R.id.btnInicioTrabalho).performClick();
        assertTrue(GpsUtils.requestingLocationUpdates(activity));

        activity.findViewById(R.id.btnFecharGps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is a DialogFragment found by its tag, and its positive button confirms.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rotina_trabalho_fragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming turns updates off, makes the bound service stop itself and finishes the login
        // screen.
        assertFalse(GpsUtils.requestingLocationUpdates(activity));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }
}
