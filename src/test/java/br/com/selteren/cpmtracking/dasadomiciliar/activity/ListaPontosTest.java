/*
 * Drives the points list screen under Robolectric. One test syncs a route's points and occurrences
 * from the stub server and confirms an arrival. One shows the stored list when the server answers
 * with an HTTP error. One checks that the final point offers arrival only once the other points
 * are done. Rows are tapped through the adapter's own row views via tocar, and the arrival prompt
 * is found by its fragment tag via chegada. TestSupport sets up the server, the started route and
 * the location values before each screen is built, so those calls come first.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;

@RunWith(RobolectricTestRunner.class)
public class ListaPontosTest {

    /** Taps the point's row (the adapter sets the click listener on the row view). */
    private static void tocar(ListaPontos activity, int idSol) {
        ListView list = activity.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on getItemId, so the adapter must report each point's idSol as the item id;
            // a point missing from the list falls through to the AssertionError below.
            if (adapter.getItemId(i) == idSol) {
                // getView with a null convertView inflates a new row that carries the adapter's
                // listener, and performClick fires it synchronously.
                adapter.getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("point not listed: " + idSol);
    }

    private static AlertDialog chegada(ListaPontos activity) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert_chegada_local");
        // Null means no fragment with that tag is attached, which the tests read as the arrival
        // prompt not being offered.
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    @Test
    public void sincronizaListaEChegadaGuardaHoraSituacaoEFix() throws Exception {
        // A fresh stub server must exist before the screen is built, because the screen contacts
        // it as soon as it starts with the inicioRota extra.
        TestSupport.newServer();
        TestSupport.rotaIniciada();
        ListaPontos activity = sincronizando();
        ListView list = activity.findViewById(R.id.listView);
        // The sync finishes asynchronously, so the test polls for up to 10 s until the adapter
        // holds the three points the server sent.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10000);
        // The sync stored three points for route 1001 and four occurrences, and occurrence id 1 is
        // read back by its text.
        assertEquals(3, PontoModel.countPontosByIdMov(activity, 1001));
        assertEquals(4, OcorrenciaModel.count(activity));
        assertEquals("CLIENTE AUSENTE", OcorrenciaModel.ocorrencia(activity, 1).getOcorrencia());

        // Tapping an eligible point opens the arrival confirmation rather than the next screen.
        tocar(activity, 90001);
        TestSupport.waitFor(() -> chegada(activity) != null, 5000);
        assertEquals("Confirma chegada no Local?", shadowOf(chegada(activity)).getMessage().toString());
        // Confirming starts the arrival step; IndexPonto is then polled for for up to 15 s.
        chegada(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 15000);
        assertEquals(IndexPonto.class.getName(), next[0].getComponent().getClassName());
        assertEquals(90001, ((Ponto) next[0].getSerializableExtra("ponto")).getIdSol());
        Ponto salvo = PontoModel.getPontoByIdSol(activity, 90001);
        // After arrival, the stored point has situation 2, a 14-character arrival time string, and
        // start coordinates equal to TestSupport.LAT and LON stored as strings.
        assertEquals(2, salvo.getSituacao());
        assertEquals(14, salvo.getHrChegada().length());
        assertEquals(String.valueOf(TestSupport.LAT), salvo.getLatIni());
        assertEquals(String.valueOf(TestSupport.LON), salvo.getLonIni());
    }

    @Test
    public void falhaDoServidorMostraAListaGuardada() throws Exception {
        TestSupport.rotaIniciada();
        // the points answered with HTTP 500 and no body: the stored list, empty here, is shown
        TestSupport.servidorComErroHttp();
        ListaPontos activity = sincronizando();
        ListView list = activity.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null, 10000);
        // With nothing stored, the adapter is set but empty, and the loading box is hidden once
        // the failure has been handled.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.boxLoading).getVisibility());

        // the points synced, then the occurrences answered with HTTP 500 (a broken record): the list shows
        TestSupport.newServer().seed.get("ocorrencia").add(null);
        // A second screen is built against the new server, whose occurrence seed holds a null
        // entry.
        ListView synced = sincronizando().findViewById(R.id.listView);
        TestSupport.waitFor(() -> synced.getAdapter() != null, 10000);
        assertEquals(3, synced.getAdapter().getCount());
        // No occurrence is stored after that request fails, yet the three points are still listed.
        assertEquals(0, OcorrenciaModel.count(activity));
    }

    /**
     * Builds the screen with inicioRota set to true, the extra under which these tests see it
     * fetch from the server. setup runs create, start and resume.
     */
    private static ListaPontos sincronizando() {
        return Robolectric.buildActivity(ListaPontos.class,
                new Intent(TestSupport.app(), ListaPontos.class).putExtra("inicioRota", true)).setup().get();
    }

    @Test
    public void pontoFinalSoComOsOutrosAtendidos() {
        TestSupport.rotaIniciada();
        // Each entry is {idSol, tipoPonto, situacao} for route 1001. 90003 is the only type-9
        // point, and 90001 is still in situation 2.
        for (int[] s : new int[][] {{90001, 5, 2}, {90002, 5, 5}, {90003, 9, 1}}) {
            Ponto p = new Ponto();
            p.setIdMov(1001);
            p.setIdSol(s[0]);
            p.setTipoPonto(s[1]);
            p.setSituacao(s[2]);
            PontoModel.inserir(TestSupport.app(), p);
        }
        // Built without the inicioRota extra, so the screen lists only the stored points and no
        // server is needed.
        ListaPontos activity = Robolectric.setupActivity(ListaPontos.class);

        // Tapping the type-9 point while 90001 is still in situation 2 gives the toast and no
        // arrival dialog.
        tocar(activity, 90003);
        TestSupport.waitFor(() -> "Finalize os pendentes antes de finalizar a rota!".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertNull(chegada(activity));

        // the final point alone pending: its arrival is offered
        Ponto p = PontoModel.getPontoByIdSol(activity, 90001);
        // Moving 90001 to situation 5, the value 90002 already has, leaves only 90003 outstanding.
        // The next tap sees this without the screen being rebuilt.
        p.setSituacao(5);
        PontoModel.atualiza(activity, p);
        tocar(activity, 90003);
        TestSupport.waitFor(() -> chegada(activity) != null, 5000);
    }
}
