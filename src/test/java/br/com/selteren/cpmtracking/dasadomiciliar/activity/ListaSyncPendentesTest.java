/*
 * Tests the pending-sync screen, which shows how many points, photo operations and route
 * checklists are still unsent, along with a message based on those counts. The @Before method
 * seeds rows of each kind so that exactly one of each counts as pending, then builds the screen.
 * The @After method takes the screen through pause, stop and destroy. The test checks the first
 * counts and the menu-driven refresh after the rows are cleared. It also checks that the periodic
 * refresh runs again after the screen returns from stop.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicular;
import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.Foto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.FotoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;

@RunWith(RobolectricTestRunner.class)
public class ListaSyncPendentesTest {

    /**
     * Application context shared by the seeding and the model queries.
     */
    private final Context c = TestSupport.app();
    /**
     * Held as a controller rather than an activity, so the test can drive pause, stop, restart and
     * resume.
     */
    private ActivityController<ListaSyncPendentes> controller;

    /** Pending: point 90001, photo OP1 (two parts), the checklist of 1001; the other rows are not. */
    @Before
    public void pendencias() {
        // Registers the phone and starts route 1001 in shared preferences before any rows are
        // inserted.
        TestSupport.registerPhone().iniciarRota(1001, "ROTA ZONA SUL", "1000");
        // Each entry is {idSol, situacao}. Only 90001, in situation 5, is expected to count;
        // situations 100 and 1 are not counted.
        for (int[] s : new int[][] {{90001, 5}, {90002, 100}, {90003, 1}}) {
            Ponto p = new Ponto();
            p.setIdMov(1001);
            p.setIdSol(s[0]);
            p.setSituacao(s[1]);
            PontoModel.inserir(c, p);
        }
        // Each entry is {operation number, part, situacao}. OP1 has two parts in situation 2 and
        // counts once, while OP2 in situation 1 does not count.
        for (int[] s : new int[][] {{1, 1, 2}, {1, 2, 2}, {2, 1, 1}}) {
            Foto f = new Foto();
            f.setIdMov(1001);
            f.setOperacaoMobile("OP" + s[0]);
            f.setParte(s[1]);
            f.setSituacao(s[2]);
            FotoModel.inserir(c, f);
        }
        // Each entry is {id, idMov, situacao}. Two finalized items of route 1001 count as one
        // pending checklist, and the initial item of 1002 does not count.
        for (int[] s : new int[][] {{1, 1001, CheckListVeicular.ST_FINALIZADA}, {2, 1001, CheckListVeicular.ST_FINALIZADA},
                {1, 1002, CheckListVeicular.ST_INICIAL}}) {
            CheckListVeicular item = new CheckListVeicular();
            item.setId(s[0]);
            item.setIdMov(s[1]);
            item.setSituacao(s[2]);
            CheckListVeicularModel.inserir(c, item);
        }
        // setup runs the full start sequence, so the refresh timer is already running when each
        // test begins.
        controller = Robolectric.buildActivity(ListaSyncPendentes.class).setup();
    }

    @After
    public void fechar() {
        controller.pause().stop().destroy(); // cancels the 8 s refresh timer
    }

    private String texto(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    @Test
    public void contagensMostramOPendenteEAcompanhamOEnvio() {
        // The first counts are filled in asynchronously, so the test waits until the checklist
        // text is non-empty.
        TestSupport.waitFor(() -> !texto(R.id.textChecklist).isEmpty(), 5000);
        assertEquals("1", texto(R.id.textFoto));
        assertEquals("1", texto(R.id.textPonto));
        assertEquals("1", texto(R.id.textChecklist));
        assertEquals("Aguarde a sincronização completa de todos os dados!", texto(R.id.textMensagem));

        // Clears every pending item: the point moves to situation 100, and OP1's photo rows and
        // route 1001's checklist rows are deleted.
        Ponto p = PontoModel.getPontoByIdSol(c, 90001);
        p.setSituacao(100);
        PontoModel.atualiza(c, p);
        FotoModel.deletarByOperacaoMobile(c, "OP1");
        CheckListVeicularModel.deletarByIdMov(c, 1001);

        // The sync menu item re-reads the counts, and the checklist text reading 0 shows that the
        // re-read ran.
        shadowOf(controller.get()).clickMenuItem(R.id.actionSincronizar);
        TestSupport.waitFor(() -> "0".equals(texto(R.id.textChecklist)), 5000);
        assertEquals("Não existem dados pendentes para transmissão, todos os dados foram sincronizados.", texto(R.id.textMensagem));
        assertEquals("0", texto(R.id.textPonto));
        assertEquals("0", texto(R.id.textFoto));

        // back on the screen after leaving it, the 8 s refresh runs again
        controller.pause().stop();
        ((TextView) controller.get().findViewById(R.id.textChecklist)).setText("");
        // Because the text was blanked just before, the next non-empty value can only come from a
        // refresh after the screen returns.
        controller.restart().resume();
        TestSupport.waitFor(() -> !texto(R.id.textChecklist).isEmpty(), 5000);
        p.setSituacao(5); // point 90001 pending again
        PontoModel.atualiza(c, p);
        // The 12 s wait covers one 8 s refresh period after the update, so the new pending point
        // is picked up by the timer and not by a menu action.
        TestSupport.waitFor(() -> "1".equals(texto(R.id.textPonto)), 12000);
    }
}
