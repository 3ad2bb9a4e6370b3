/*
 * Tests of the vehicle checklist screen, FormCheckListVeicular. The first test starts a route
 * through IniciaRota against the test server, then answers items, adds an observation and takes a
 * photo. It checks that the photo is kept whole in FotoCompletaModel and split into 15 rows of the
 * "foto" table. It then deletes the photo, has finishing refused, retakes it and finishes. The
 * helpers all work on the shared activity field: rows() forces a layout so row views exist, menu()
 * presses a button in a row's "alert_menu" dialog, tirarFoto() sends a JPEG file back as the
 * camera result, and partes() and count() query the "foto" table directly.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasadomiciliar.api.IniciaRota;
import br.com.selteren.cpmtracking.dasadomiciliar.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class FormCheckListVeicularTest {

    /**
     * Each test assigns this field before calling any helper; the second test assigns it again
     * after recreating the screen, so that the helpers reach the new instance.
     */
    private FormCheckListVeicular activity;

    @Test
    public void checklistRespondeObservaFotografaExcluiEFinaliza() throws Exception {
        // The route start below talks to this server, and the assertions expect it to leave three
        // checklist items for movement 1001.
        TestSupport.newServer();
        TestSupport.grantAll();
        SharedUtils sp = TestSupport.registerPhone();
        // run() is called directly and the listener ignores both callbacks, so completion is
        // detected by polling SharedUtils for the movement id.
        new IniciaRota(TestSupport.app(), 1001, 10, 501, 1, "", "", "1000", "ABC1D23", "JOAO SILVA",
                TestSupport.NUM_CEL, Utils.getDataHoraAtual(), "ROTA ZONA SUL", new ListenerOnExecute() {
            @Override public void onLoading(Bundle dados) {}
            @Override public void onFinish(Bundle dados) {}
        }).run();
        TestSupport.waitFor(() -> sp.getIdMov() == 1001, 10000);

        activity = Robolectric.setupActivity(FormCheckListVeicular.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The fix given here is the position that finishing later stores as
        // latResposta/lonResposta.
        TestSupport.giveFix();
        assertEquals(3, rows().getAdapter().getItemCount());
        assertEquals("PNEUS CALIBRADOS", ((TextView) row(0).findViewById(R.id.textItem)).getText().toString());
        assertEquals("CAIXA TERMICA LIMPA", ((TextView) row(2).findViewById(R.id.textItem)).getText().toString());
        for (int i = 0; i < 3; i++) assertFalse(((Switch) row(i).findViewById(R.id.switchEscolha)).isChecked());

        // yes on item 1, an observation on item 2
        row(0).findViewById(R.id.switchEscolha).performClick();
        // Positions start at 0 and item ids at 1 in this data, so row 0 is item 1, row 1 is item 2
        // and row 2 is item 3.
        assertEquals(CheckListVeicular.RESPOSTA_SIM, item(1).getResposta());
        menu(1, R.id.btnInfoObservacao);
        AlertDialog obs = dialog("dialog_observacao");
        ((EditText) obs.findViewById(R.id.observacao)).setText("FAROL ESQUERDO QUEIMADO");
        obs.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FAROL ESQUERDO QUEIMADO", item(2).getObservacao());

        // photo on item 3: kept whole and in 15 parts under the item's operacaoMobile, the JPEG deleted
        File jpeg = tirarFoto(2);
        // The photo is tied to its item through a non-empty operacaoMobile key, which is used to
        // look up both the whole photo and its parts.
        String ope = item(3).getOperacaoMobile();
        assertNotEquals("", ope);
        // The camera's JPEG file is removed once its content is stored in the database.
        assertFalse(jpeg.exists());
        String inteira = FotoCompletaModel.getByOperacaoMobile(activity, ope).getFoto();
        List<String> partes = partes(ope);
        assertEquals(15, partes.size());
        // Read in parte order, the 15 pieces joined together give back the stored whole photo
        // exactly.
        assertEquals(inteira, String.join("", partes));

        menu(2, R.id.btnVerFoto);
        Intent ver = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerFoto.class.getName(), ver.getComponent().getClassName());
        // VerFoto receives only the operacaoMobile key and loads the photo by it.
        assertEquals(ope, ver.getStringExtra("operacaoMobile"));

        // delete it: item 3 is an unexplained "no" again, so finishing is refused and nothing changes
        menu(2, R.id.btnExcluirFoto);
        // Deleting clears the item's key and removes both the parts and the whole photo stored
        // under the old key.
        assertEquals("", item(3).getOperacaoMobile());
        assertEquals(0, partes(ope).size());
        assertNull(FotoCompletaModel.getByOperacaoMobile(activity, ope));
        activity.findViewById(R.id.btnFinalizar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Informe uma observação ou foto para cada item respondido com NÃO!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refusal starts no screen, and the earlier camera intent was cleared by tirarFoto, so
        // null is expected.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Nothing is saved in part: item 1, which was answered, is still ST_INICIAL.
        assertEquals(CheckListVeicular.ST_INICIAL, item(1).getSituacao());

        // a new photo, then finish after the location wait
        tirarFoto(2);
        String ope2 = item(3).getOperacaoMobile();
        activity.findViewById(R.id.btnFinalizar).performClick();
        // Finishing waits for a location before it saves, so the test polls for the screen to end.
        TestSupport.waitFor(activity::isFinishing, 15000);

        for (CheckListVeicular c : CheckListVeicularModel.getAllByIdMov(activity, 1001)) {
            assertEquals(CheckListVeicular.ST_FINALIZADA, c.getSituacao());
            assertNotEquals("", c.getDtResposta());
            assertEquals(String.valueOf(TestSupport.LAT), c.getLatResposta());
            assertEquals(String.valueOf(TestSupport.LON), c.getLonResposta());
        }
        // The 15 parts of the second photo stay in the table with situacao 2.
        assertEquals(15, count("operacaoMobile = ? AND situacao = 2", ope2));
        // No part is in any other situacao, so nothing from the deleted photo remains.
        assertEquals(0, count("situacao <> 2", null));
        // The whole-photo row is removed once finishing has run, and only the parts are kept.
        assertNull(FotoCompletaModel.getByOperacaoMobile(activity, ope2));
        assertTrue(sp.getChecklistVeicular());
        Intent pontos = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListaPontos.class.getName(), pontos.getComponent().getClassName());
        // ListaPontos is opened with inicioRota true, marking the start of the route.
        assertTrue(pontos.getBooleanExtra("inicioRota", false));
    }

    @Test
    public void observacaoAbertaFechaQuandoATelaERecriada() {
        // The route is started straight through SharedUtils with no server, which is enough for
        // the screen to load items for movement 1001.
        TestSupport.registerPhone().iniciarRota(1001, "ROTA ZONA SUL", "1000");
        CheckListVeicular c = new CheckListVeicular();
        c.setId(1);
        c.setIdMov(1001);
        c.setItem("PNEUS CALIBRADOS");
        CheckListVeicularModel.inserir(TestSupport.app(), c);
        ActivityController<FormCheckListVeicular> controller = Robolectric.buildActivity(FormCheckListVeicular.class).setup();
        activity = controller.get();
        menu(0, R.id.btnInfoObservacao);
        assertTrue(dialog("dialog_observacao").isShowing());

        // its listener belongs to the screen that is gone, so the restored dialog closes
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tag is gone once the recreated screen's main looper has run.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_observacao"));
    }

    private RecyclerView rows() {
        RecyclerView list = activity.findViewById(R.id.listView);
        // Without a measure and a layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; the 1000 by 2000 box is large enough to
        // bind all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private View row(int position) {
        // Each call lays the list out again, so the holder reflects the latest data the adapter
        // was given.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private CheckListVeicular item(int id) {
        // Items are read again from the database each time, so the result shows what the screen
        // saved, not what it holds in memory.
        for (CheckListVeicular c : CheckListVeicularModel.getAllByIdMov(activity, 1001)) {
            if (c.getId() == id) return c;
        }
        throw new AssertionError("no item " + id);
    }

    private AlertDialog dialog(String tag) {
        // Runs the queued main-thread work first, so that a just-committed dialog fragment can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Opens the row's menu and presses one of its buttons. */
    private void menu(int position, int button) {
        row(position).findViewById(R.id.btnMenu).performClick();
        dialog("alert_menu").findViewById(button).performClick();
        // Runs the work the pressed button posted, before the caller checks the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Take photo from the row's menu, and the camera's answer: a small JPEG made for the run. */
    private File tirarFoto(int position) throws Exception {
        menu(position, R.id.btnTirarFoto);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // Position 2 is item 3, whose text becomes the camera title.
        assertEquals("CAIXA TERMICA LIMPA", started.intent.getStringExtra("titulo"));
        // A name taken from nanoTime keeps each call's file apart, so the retaken photo does not
        // reuse the deleted path.
        File jpeg = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.nanoTime() + ".jpg");
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the JPEG path under "arquivo", as a finished capture would.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("arquivo", jpeg.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the camera intent, so later getNextStartedActivity calls see only what follows.
        shadowOf(activity).clearNextStartedActivities();
        return jpeg;
    }

    private List<String> partes(String ope) {
        List<String> partes = new ArrayList<>();
        // Both the database and the cursor are closed by the try block; a key with no parts gives
        // an empty list.
        try (SQLiteDatabase db = new DataBase(activity).getReadableDatabase();
             Cursor c = db.rawQuery("SELECT foto FROM foto WHERE operacaoMobile = ? ORDER BY parte", new String[]{ope})) {
            while (c.moveToNext()) partes.add(c.getString(0));
        }
        return partes;
    }

    private long count(String where, String arg) {
        try (SQLiteDatabase db = new DataBase(activity).getReadableDatabase()) {
            // A null arg passes no selection arguments, which suits a where clause without '?'.
            return DatabaseUtils.queryNumEntries(db, "foto", where, arg == null ? null : new String[]{arg});
        }
    }
}
