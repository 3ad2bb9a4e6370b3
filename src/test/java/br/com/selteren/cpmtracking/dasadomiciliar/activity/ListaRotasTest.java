/*
 * Checks the route list screen against the stub server. With the same app version it lists the
 * routes, and a tap opens route start. When every route is already started, it shows an info text
 * instead. When the server has a different version, it either warns about pending data or passes
 * on to the download screen. Each test registers the phone before building the screen. Results
 * arrive asynchronously, so the assertions poll the info text, the adapter or the finishing state.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.download.DownloadActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.rota.Rota;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ListaRotasTest {

    private static String info(ListaRotas activity) {
        // Reads the info TextView, which carries both the no-routes message and the new-version
        // message.
        return ((TextView) activity.findViewById(R.id.textInfo)).getText().toString();
    }

    @Test
    public void mesmaVersaoListaAsRotasDaBaseEToqueAbreInicioRota() throws Exception {
        TestSupport.newServer();
        // The phone is registered in shared preferences before setup, so the screen has its phone
        // data from the moment it starts.
        TestSupport.registerPhone();
        ListaRotas activity = Robolectric.setupActivity(ListaRotas.class);
        ListView lv = activity.findViewById(R.id.listaRota);
        TestSupport.waitFor(() -> lv.getAdapter() != null, 10000);

        // Two routes come back in server order, and the info text stays hidden when there are
        // routes to show.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("ROTA ZONA SUL", ((Rota) lv.getAdapter().getItem(0)).getRota());
        assertEquals("ROTA CENTRO", ((Rota) lv.getAdapter().getItem(1)).getRota());
        assertEquals(View.GONE, activity.findViewById(R.id.textInfo).getVisibility());

        // performItemClick with a null view and position 0 calls the list's item-click listener
        // for the first route.
        lv.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InicioRota.class.getName(), next.getComponent().getClassName());
        assertEquals(1001, ((Rota) next.getSerializableExtra("rota")).getIdMov());
        // The list finishes itself after launching InicioRota, so going back does not return to
        // it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void semRotasNoServidorMostraOTexto() throws Exception {
        StubServer server = TestSupport.newServer();
        // Marking both routes 1001 and 1002 as started on the server, each with an empty map,
        // leaves none for the phone to list.
        server.startedRoutes.put(1001, new HashMap<>());
        server.startedRoutes.put(1002, new HashMap<>());
        TestSupport.registerPhone();
        ListaRotas activity = Robolectric.setupActivity(ListaRotas.class);

        // Polls until the no-routes text appears; the list view is then hidden in its place.
        TestSupport.waitFor(() -> info(activity).contains("não possui rotas"), 10000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textInfo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listaRota).getVisibility());
    }

    @Test
    public void novaVersaoComPendenciasAvisaESemPendenciasAbreODownload() throws Exception {
        StubServer server = TestSupport.newServer();
        // A server version string that differs from the app's sends the screen down the
        // new-version path.
        server.ultimaVersao = "2";
        TestSupport.registerPhone();
        Ponto finalizado = new Ponto();
        finalizado.setIdMov(1001);
        finalizado.setIdSol(90001);
        // A point of route 1001 in situation 5 counts as pending data for this check.
        finalizado.setSituacao(5);
        PontoModel.inserir(TestSupport.app(), finalizado);

        ListaRotas comPendencia = Robolectric.setupActivity(ListaRotas.class);
        // With pending data the screen only warns: it starts no activity and never sets a list
        // adapter.
        TestSupport.waitFor(() -> info(comPendencia).contains("nova versão"), 10000);
        assertNull(shadowOf(comPendencia).getNextStartedActivity());
        assertNull(((ListView) comPendencia.findViewById(R.id.listaRota)).getAdapter());

        // Deleting route 1001's points removes the pending data, so a second screen finishes and
        // goes to the download.
        PontoModel.deletarTodosByIdMov(TestSupport.app(), 1001);
        ListaRotas semPendencia = Robolectric.setupActivity(ListaRotas.class);
        TestSupport.waitFor(semPendencia::isFinishing, 10000);
        Intent next = shadowOf(semPendencia).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        // The download screen gets the server's APK address through the apkUrl extra.
        assertEquals(server.getApkUrl(), next.getStringExtra("apkUrl"));
    }
}
