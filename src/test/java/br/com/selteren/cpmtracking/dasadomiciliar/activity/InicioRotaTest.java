/*
 * Tests of InicioRota, the screen that starts a route. The first test covers the refusals in
 * order: GPS off is refused before any field is checked, then an empty odometer and invalid
 * plates. The second test confirms a start against StubServer and checks the posted form, the
 * stored route data and the three checklist items, and that FormCheckListVeicular opens. It then
 * shows the same movement being refused a second time. enviar() treats the send button becoming
 * enabled again as the end of validation; confirmarInicio() waits for the "dialog_ini_rota"
 * question and accepts it.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.rota.Rota;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InicioRotaTest {

    private static void registrar() {
        // Registers the phone and delivery person 501, which are the start of the setup both tests
        // rely on.
        TestSupport.registerPhone().registrarEntregador("JOAO SILVA", 501);
    }

    private static InicioRota abrir() {
        Rota rota = new Rota();
        rota.setIdMov(1001);
        rota.setRota("ROTA ZONA SUL");
        // The screen receives the route as the "rota" extra, with movement 1001.
        Intent it = new Intent(TestSupport.app(), InicioRota.class).putExtra("rota", rota);
        return Robolectric.buildActivity(InicioRota.class, it).setup().get();
    }

    private static void enviar(InicioRota a, String odometro, String placa) {
        ((EditText) a.findViewById(R.id.editOdometro)).setText(odometro);
        ((EditText) a.findViewById(R.id.editPlaca)).setText(placa);
        a.findViewById(R.id.btnEnviar).performClick();
        // The button is disabled while the form is checked, so waiting for it to be enabled again
        // means validation has finished.
        TestSupport.waitFor(() -> a.findViewById(R.id.btnEnviar).isEnabled(), 5000);
    }

    private static CharSequence erro(InicioRota a, int id) {
        // Returns null when the field was accepted.
        return ((EditText) a.findViewById(id)).getError();
    }

    /** Valid odometer and plate, send, confirm the question. */
    private static void confirmarInicio(InicioRota a) {
        ((EditText) a.findViewById(R.id.editOdometro)).setText("1000");
        ((EditText) a.findViewById(R.id.editPlaca)).setText("ABC1D23");
        a.findViewById(R.id.btnEnviar).performClick();
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog_ini_rota") != null, 5000);
        // The fragment can exist before its dialog is built; running the looper makes getDialog
        // non-null.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_ini_rota");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void recusaGpsDesligadoOdometroVazioEPlacaInvalida() {
        registrar();
        InicioRota a = abrir();
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        enviar(a, "", "AB1C234");
        assertEquals("O GPS está desligado!", ShadowToast.getTextOfLatestToast());
        // With GPS off, only the toast is shown and the odometer is not checked, even though it is
        // empty.
        assertNull(erro(a, R.id.editOdometro));

        shadowOf(lm).setLocationEnabled(true);
        enviar(a, "", "AB1C234");
        assertEquals("Campo obrigatório", erro(a, R.id.editOdometro).toString());
        // "AB1C234" is refused here; "ABC1D23" is the form accepted in the confirmed start.
        assertEquals("Padrão de pláca inválido", erro(a, R.id.editPlaca).toString());

        ((EditText) a.findViewById(R.id.editOdometro)).setError(null);
        ((EditText) a.findViewById(R.id.editPlaca)).setError(null);
        // Errors were cleared first, so any error that appears now comes from this send: "ABC123"
        // is refused while "1000" passes.
        enviar(a, "1000", "ABC123");
        assertNull(erro(a, R.id.editOdometro));
        assertEquals("Padrão de pláca inválido", erro(a, R.id.editPlaca).toString());
        // Any invalid field stops the send before the confirmation question.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog_ini_rota"));
    }

    @Test
    public void inicioConfirmadoIniciaNoServidorGuardaRotaEChecklistEAbreChecklist() throws Exception {
        // The server records each started route's posted form by movement id.
        StubServer server = TestSupport.newServer();
        registrar();
        InicioRota a = abrir();
        TestSupport.giveFix();
        confirmarInicio(a);

        TestSupport.waitFor(a::isFinishing, 15000);
        Map<String, String> posted = server.startedRoutes.get(1001);
        assertEquals("1000", posted.get("odometro"));
        assertEquals("ABC1D23", posted.get("placa"));
        // The coordinates are posted as text and compared with a 1e-6 tolerance against the fix
        // from giveFix.
        assertEquals(TestSupport.LAT, Double.parseDouble(posted.get("latIni")), 1e-6);
        assertEquals(TestSupport.LON, Double.parseDouble(posted.get("lonIni")), 1e-6);
        SharedUtils sp = new SharedUtils(a);
        assertEquals(1001, sp.getIdMov());
        assertEquals("1000", sp.getOdometroInicial());
        // The route name is stored in the settings preferences under the "rota" key.
        assertEquals("ROTA ZONA SUL", a.getSharedPreferences(a.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE).getString("rota", ""));
        assertEquals(3, CheckListVeicularModel.getAllByIdMov(a, 1001).size());
        assertEquals(FormCheckListVeicular.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The same movement again: the server refuses it, the screen says so and stays.
        InicioRota outra = abrir();
        confirmarInicio(outra);
        TestSupport.waitFor(() -> "Não foi possível iniciar a rota!".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // On refusal the button is enabled again and the screen stays open, so the user can retry.
        assertTrue(outra.findViewById(R.id.btnEnviar).isEnabled());
        assertFalse(outra.isFinishing());
        // The refused attempt adds no route on the server side.
        assertEquals(1, server.startedRoutes.size());
    }
}
