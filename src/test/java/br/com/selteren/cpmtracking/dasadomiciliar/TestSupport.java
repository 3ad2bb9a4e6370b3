package br.com.selteren.cpmtracking.dasadomiciliar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.Entregador;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasadomiciliar.service.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasadomiciliar.service.LocationUpdatesService;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import stubserver.StubServer;

/** The host's part under Robolectric, and the stand-in server, for the tests. */
public final class TestSupport {

    public static final String NUM_CEL = "11987654321";
    public static final String SENHA_ATIVACAO = "ativa123";
    public static final double LAT = -23.5505, LON = -46.6333;

    private static StubServer server;
    private static HttpServer erroHttp;

    private TestSupport() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh stand-in server on the port of the app's urlDominio, with the state of its data file. */
    public static StubServer newServer() throws IOException {
        pararServidores();
        server = new StubServer(porta(), "stubs/server/data.txt", Files.createTempDirectory("fotos").toFile());
        server.start();
        return server;
    }

    /** In place of the stand-in server, one that answers every request with HTTP 500 and no body. */
    public static void servidorComErroHttp() throws IOException {
        pararServidores();
        erroHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta()), 0);
        erroHttp.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        erroHttp.start();
    }

    private static int porta() {
        return android.net.Uri.parse(app().getString(R.string.urlDominio)).getPort();
    }

    private static void pararServidores() {
        if (server != null) server.stop();
        if (erroHttp != null) erroHttp.stop(0);
        server = null;
        erroHttp = null;
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** Phone registered (base 1) with its couriers, as the registration leaves it. */
    public static SharedUtils registerPhone() {
        SharedUtils sp = new SharedUtils(app());
        sp.registrarCelular(NUM_CEL, 10, 1, "3");
        Entregador e = new Entregador();
        e.set_id(501);
        e.setNome("JOAO SILVA");
        e.setSenha("1234");
        e.setAplicativo("1");
        EntregadorModel.inserir(app(), e);
        return sp;
    }

    /** Courier logged in, route 1001 started and its checklist done; GPS on with a fix. */
    public static SharedUtils rotaIniciada() {
        SharedUtils sp = registerPhone();
        sp.registrarEntregador("JOAO SILVA", 501);
        sp.iniciarRota(1001, "ROTA ZONA SUL", "1000");
        sp.checklistVeicular(true);
        grantAll();
        giveFix();
        EnviaPontoJobService.isRunning = false;
        EnviaPontoJobService.ultimaExecucao = null;
        return sp;
    }

    /** Robolectric does not create bound services: the host hands the binder in. */
    public static LocationUpdatesService bindLocationService() {
        LocationUpdatesService service = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), LocationUpdatesService.class), service.onBind(null));
        return service;
    }

    /** Turns GPS on and gives it a fix. */
    public static void giveFix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LON);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
