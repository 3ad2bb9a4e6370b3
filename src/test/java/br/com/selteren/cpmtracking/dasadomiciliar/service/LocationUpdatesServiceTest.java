/*
 * Drives LocationUpdatesService under Robolectric. The first test starts updates, feeds a fix
 * through TestSupport.giveFix, and checks everywhere the fix lands: the static caches,
 * SharedUtils, a Posicao row tagged with the route's movement and request, and one local
 * broadcast. It then stops the updates and checks that a later fix is ignored. The second test
 * checks that a fresh service resumes updates only when GpsUtils records them as on. Callbacks
 * reach the service only when the main looper is idled, so every fix is followed by an idle.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.posicao.Posicao;
import br.com.selteren.cpmtracking.dasadomiciliar.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.GpsUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesServiceTest {

    @Test
    public void cadaFixGuardaCachePosicaoEAvisaAteDesligar() {
        LocationUpdatesService.latCache = "";
        LocationUpdatesService.lonCache = "";
        Context app = TestSupport.app();
        SharedUtils sp = new SharedUtils(app);
        // Starts route 1001 and sets request 90001, the IDs the stored Posicao must carry.
        sp.iniciarRota(1001, "ROTA ZONA SUL", "100");
        sp.setIdSol(90001);
        List<Intent> avisos = new ArrayList<>();
        // Collects every broadcast the service sends with this action, so the test can count them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                avisos.add(intent);
            }
        }, new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));

        // setupService idles the looper: the client is connected when the updates are asked.
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        service.requestLocationUpdates();
        // requestLocationUpdates saves the requesting flag through GpsUtils.
        assertTrue(GpsUtils.requestingLocationUpdates(app));
        TestSupport.giveFix();
        shadowOf(Looper.getMainLooper()).idle();

        String lat = String.valueOf(TestSupport.LAT), lon = String.valueOf(TestSupport.LON);
        assertEquals(lat, LocationUpdatesService.latCache);
        assertEquals(lon, LocationUpdatesService.lonCache);
        assertEquals(lat, sp.getLatCache());
        assertEquals(lon, sp.getLonCache());
        // One fix gives exactly one stored position, carrying the route's movement and request
        // IDs.
        List<Posicao> posicoes = PosicaoModel.listaPosicao(app);
        assertEquals(1, posicoes.size());
        assertEquals(lat, posicoes.get(0).getLatitude());
        assertEquals(1001, posicoes.get(0).getIdMov());
        assertEquals(90001, posicoes.get(0).getIdSol());
        assertEquals(1, avisos.size());

        // Stopping clears the saved flag, and the service stops itself.
        service.removeLocationUpdates();
        assertFalse(GpsUtils.requestingLocationUpdates(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
        LocationUpdatesService.latCache = "";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the request's interval
        TestSupport.giveFix();
        shadowOf(Looper.getMainLooper()).idle();
        // The later fix changes nothing: the cache stays empty, there is still one position, and
        // there is still one broadcast.
        assertEquals("", LocationUpdatesService.latCache);
        assertEquals(1, PosicaoModel.listaPosicao(app).size());
        assertEquals(1, avisos.size());
    }

    @Test
    public void servicoRecriadoSoRetomaAsAtualizacoesSeEstavamLigadas() {
        LocationUpdatesService.latCache = "";
        Context app = TestSupport.app();

        // Updates were never requested here, so the fix reaches none of the service's outputs.
        Robolectric.setupService(LocationUpdatesService.class);
        TestSupport.giveFix();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", LocationUpdatesService.latCache);
        assertEquals(0, PosicaoModel.listaPosicao(app).size());

        // Restarted (START_STICKY) while the routine is on: onConnected requests the updates
        // again, and the request hands over the last known fix.
        GpsUtils.setRequestingLocationUpdates(app, true);
        Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(Looper.getMainLooper()).idle();
        // This is the fix given to the first service, handed back as the last known location once
        // updates are requested again.
        assertEquals(String.valueOf(TestSupport.LAT), LocationUpdatesService.latCache);
        assertEquals(1, PosicaoModel.listaPosicao(app).size());
    }
}
