/*
 * Covers the two app-update screens. DownloadActivity queues the APK with the system
 * DownloadManager into the Download folder of the app's external files directory, and asks for
 * storage permission when it lacks it. It opens the installer only when a completion broadcast
 * carries its own download id. AtualizarApp fetches the APK itself into the cache directory and
 * hands it to the installer through the app's file provider. When the address cannot be reached,
 * it shows an error title instead.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * DownloadManager here is Robolectric's shadow, which records the request without fetching
     * this address.
     */
    private static final String URL = "http://localhost/apk/file.apk";
    /**
     * MIME type that both the download request and the installer intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Builds the screen with the apkUrl extra and runs it through create, start and resume.
     */
    private static DownloadActivity abrir() {
        Intent it = new Intent(TestSupport.app(), DownloadActivity.class).putExtra("apkUrl", URL);
        return Robolectric.buildActivity(DownloadActivity.class, it).setup().get();
    }

    private static DownloadManager downloadManager() {
        return (DownloadManager) TestSupport.app().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Sends the system completion broadcast for a given id, then idles the main looper so the
     * screen's receiver has run before the next assertion.
     */
    private static void concluir(long id) {
        TestSupport.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void comPermissaoBaixaOApkEAbreOInstaladorAoConcluir() {
        // With every permission granted, the click queues the download at once.
        TestSupport.grantAll();
        DownloadActivity a = abrir();
        a.findViewById(R.id.buttonDownload).performClick();

        // While the download runs, the button is disabled and the loading text and spinner are
        // shown.
        assertFalse(a.findViewById(R.id.buttonDownload).isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textLoading).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressLoading).getVisibility());
        ShadowDownloadManager sdm = shadowOf(downloadManager());
        assertEquals(1, sdm.getRequestCount());
        // The shadow's query returns the enqueued request, and its id is the one the completion
        // broadcast must match.
        Cursor c = downloadManager().query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = sdm.getRequest(id);
        assertEquals(URL, shadowOf(request).getUri().toString());
        assertEquals(APK, shadowOf(request).getMimeType());
        // The destination lies under getExternalFilesDir(null) and ends in Download/file.apk, the
        // same file name as in the URL.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/file.apk"));
        assertTrue(shadowOf(request).getDestination().getPath().startsWith(a.getExternalFilesDir(null).getPath()));

        // A completion for another id, here id + 1, is ignored and starts nothing.
        concluir(id + 1);
        assertNull(shadowOf(a).getNextStartedActivity());
        concluir(id);
        // The matching completion opens an ACTION_VIEW intent typed as an APK.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
    }

    @Test
    public void semPermissaoPedeENegadaMostraOAviso() {
        // There is no grantAll here, so the storage permission is missing and the click requests
        // it instead of downloading.
        DownloadActivity a = abrir();
        a.findViewById(R.id.buttonDownload).performClick();

        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, perms[0]);
        // The permission result is delivered by calling the callback directly with the screen's
        // own request code.
        a.onRequestPermissionsResult(DownloadActivity.PERMISSION_REQUEST_STORAGE, perms,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // A denial shows the storage-denied message in a Snackbar and queues nothing.
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(a.getString(R.string.storage_permission_denied), snack.getText().toString());
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());

        // A grant for the same request then queues exactly one download.
        a.onRequestPermissionsResult(DownloadActivity.PERMISSION_REQUEST_STORAGE, perms,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void atualizarAppGuardaOApkNaPastaDoAppEOInstaladorOLePeloProvider() throws Exception {
        StubServer server = TestSupport.newServer();
        // AtualizarApp is pointed at the stub server's APK address.
        Intent it = new Intent(TestSupport.app(), AtualizarApp.class).putExtra("apkUrl", server.getApkUrl());
        AtualizarApp a = Robolectric.buildActivity(AtualizarApp.class, it).setup().get();
        View btn = a.findViewById(R.id.btnAtualizar);
        // The update button appears once the fetch ends, and the cache file then holds exactly the
        // bytes the server serves.
        TestSupport.waitFor(() -> btn.getVisibility() == View.VISIBLE, 10000);
        assertArrayEquals(StubServer.APK_BYTES, Files.readAllBytes(new File(a.getCacheDir(), "file.apk").toPath()));

        btn.performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(APK, install.getType());
        // The installer gets a content URI from the app's fileprovider authority along with read
        // permission, rather than a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals(a.getPackageName() + ".fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void atualizarAppComEnderecoInalcancavelMostraErro() {
        // Port 1 on localhost serves as an address that cannot be reached, so the fetch fails.
        Intent it = new Intent(TestSupport.app(), AtualizarApp.class).putExtra("apkUrl", "http://localhost:1/x.apk");
        AtualizarApp a = Robolectric.buildActivity(AtualizarApp.class, it).setup().get();
        TextView titulo = a.findViewById(R.id.textTitulo);

        // On failure the title shows the error text, while the update button and the download
        // progress box stay hidden.
        TestSupport.waitFor(() -> "Erro ao realizar download!".equals(titulo.getText().toString()), 10000);
        assertEquals(View.VISIBLE, titulo.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnAtualizar).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.boxLoadDownload).getVisibility());
    }
}
