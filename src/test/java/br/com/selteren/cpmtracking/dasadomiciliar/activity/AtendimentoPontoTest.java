/*
 * Robolectric tests that walk one point through the attendance screens IndexPonto, ListaOcorrencia
 * and FinalizarPonto, and then check what PontoModel saved. Each screen is opened with the Ponto
 * that the previous screen put in its "ponto" extra, so the tests follow the data the app forwards
 * and do not rebuild it. ponto() writes rows into the database that the screens later read and
 * update. finalizar() has two outcomes, and the tests rely on both: a confirm dialog when the form
 * is accepted, or null when the button is enabled again without a dialog.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.service.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.SharedUtils;

@RunWith(RobolectricTestRunner.class)
public class AtendimentoPontoTest {

    /**
     * Expected latFim text: the code stores the fix latitude as its String.valueOf form, not as a
     * number.
     */
    private static final String LAT = String.valueOf(TestSupport.LAT);

    /**
     * The row is inserted as well as returned, so PontoModel.getPontoByIdSol and the screens find
     * it; every row uses movement 1001, which the first test later expects SharedUtils to still
     * hold.
     */
    private static Ponto ponto(int idSol, int tipo, int situacao, int ordem) {
        Ponto p = new Ponto();
        p.setIdMov(1001);
        p.setIdSol(idSol);
        p.setTipoPonto(tipo);
        p.setSituacao(situacao);
        p.setOrdemExecucao(ordem);
        PontoModel.inserir(TestSupport.app(), p);
        return p;
    }

    private static <T extends Activity> T abrir(Class<T> tela, Ponto ponto) {
        // setup() drives create, start and resume, so views and listeners exist before the test
        // clicks anything.
        return Robolectric.buildActivity(tela, new Intent(TestSupport.app(), tela).putExtra("ponto", ponto)).setup().get();
    }

    private static Ponto proxima(Activity activity, Class<?> esperada) {
        // getNextStartedActivity consumes the intent, so a second call returns the next screen; if
        // nothing was started, getComponent throws a NullPointerException and the test fails.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(esperada.getName(), next.getComponent().getClassName());
        // The returned Ponto is what the screen forwarded, including fields it set on the way,
        // such as hrIniAtendimento.
        return (Ponto) next.getSerializableExtra("ponto");
    }

    /** Clicks "Finalizar": the confirm dialog, or null when the form was refused. */
    private static AlertDialog finalizar(FinalizarPonto activity) {
        View btn = activity.findViewById(R.id.btnFinalizar);
        btn.performClick();
        DialogFragment[] f = new DialogFragment[1];
        // The one-slot array lets the lambda keep the fragment it found; the wait ends when the
        // button is enabled again (form refused) or the "dialo_finalizar" fragment has built its
        // dialog, with a limit of 5000.
        TestSupport.waitFor(() -> btn.isEnabled() || ((f[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialo_finalizar")) != null && f[0].getDialog() != null), 5000);
        // A null fragment means the wait ended on the re-enabled button, which is the refused
        // case.
        return f[0] == null ? null : (AlertDialog) f[0].getDialog();
    }

    @Test
    public void visitaDoPontoAteFinalizar() {
        TestSupport.rotaIniciada();
        // 90002 holds execution order 1, so the point finished below is expected to get order 2,
        // one past the highest order already used.
        ponto(90002, 5, 100, 1);
        Ponto ponto = ponto(90001, 5, 2, 0);

        IndexPonto index = abrir(IndexPonto.class, ponto);
        assertEquals("O.S: 90001", ((TextView) index.findViewById(R.id.textNome)).getText().toString());
        // Opening IndexPonto stores the point's idSol in SharedUtils as well as showing it in the
        // title.
        assertEquals(90001, new SharedUtils(index).getIdSol());
        index.findViewById(R.id.btnOcorrencia).performClick();
        // peek leaves the intent in place, so proxima can still consume it on the next line.
        assertEquals(1, shadowOf(index).peekNextStartedActivity().getIntExtra("origem", 0));
        assertEquals(90001, proxima(index, ListaOcorrencia.class).getIdSol());
        assertTrue(index.isFinishing());

        // A fresh IndexPonto is needed because the first one finished when it moved on to the
        // occurrence list.
        index = abrir(IndexPonto.class, ponto);
        index.findViewById(R.id.btnFinalizar).performClick();
        String inicio = PontoModel.getPontoByIdSol(index, 90001).getHrIniAtendimento();
        // Pressing Finalizar on IndexPonto writes a 14-character start time to the database before
        // it opens FinalizarPonto.
        assertEquals(14, inicio.length());
        FinalizarPonto fim = abrir(FinalizarPonto.class, proxima(index, FinalizarPonto.class));
        fim.onBackPressed();
        Ponto voltou = proxima(fim, IndexPonto.class);
        // Going back from FinalizarPonto keeps the recorded start time and does not reset it.
        assertEquals(inicio, voltou.getHrIniAtendimento());

        FinalizarPonto tela = abrir(FinalizarPonto.class, voltou);
        ((EditText) tela.findViewById(R.id.editOcorrencia)).setText("PORTAO FECHADO");
        // cancelling the confirmation leaves "Finalizar" usable
        finalizar(tela).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-thread work, so the dialog dismissal and the re-enabling of the
        // button are done before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.findViewById(R.id.btnFinalizar).isEnabled());
        finalizar(tela).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving ends asynchronously; the screen finishing is the sign that the save is complete.
        TestSupport.waitFor(tela::isFinishing, 15000);

        Ponto salvo = PontoModel.getPontoByIdSol(tela, 90001);
        assertEquals(5, salvo.getSituacao());
        assertEquals(14, salvo.getHrFim().length());
        assertEquals(inicio, salvo.getHrIniAtendimento());
        assertEquals(LAT, salvo.getLatFim());
        assertEquals(String.valueOf(TestSupport.LON), salvo.getLonFim());
        assertEquals(2, salvo.getOrdemExecucao());
        // Free text typed in editOcorrencia is saved as ocorrencia, and idOcorrencia stays -1
        // because no catalogue entry was chosen.
        assertEquals("PORTAO FECHADO", salvo.getOcorrencia());
        assertEquals(-1, salvo.getIdOcorrencia());
        // The movement is still 1001 because this was not the closing point; the next test shows
        // the route being cleared.
        assertEquals(1001, new SharedUtils(tela).getIdMov());
        JobScheduler js = tela.getSystemService(JobScheduler.class);
        // The send job may be scheduled after the screen finishes, so the test waits for it before
        // checking which service it runs.
        TestSupport.waitFor(() -> js.getPendingJob(ServiceUtils.ID_ALARME_PONTO) != null, 5000);
        assertEquals(EnviaPontoJobService.class.getName(),
                js.getPendingJob(ServiceUtils.ID_ALARME_PONTO).getService().getClassName());
    }

    @Test
    public void pontoFinalPedeOdometroNaoMenorEFechaARota() {
        SharedUtils sp = TestSupport.rotaIniciada();
        ponto(90001, 5, 5, 1);
        ponto(90002, 5, 5, 2);
        // A point of type 9 makes FinalizarPonto show the odometer field, as the next assertion
        // checks.
        FinalizarPonto activity = abrir(FinalizarPonto.class, ponto(90003, 9, 2, 0));
        EditText odo = activity.findViewById(R.id.editOdoFim);
        assertTrue(odo.isShown());

        // With the odometer empty the form is refused: no dialog is built, so finalizar returns
        // null, and the field shows the error.
        assertNull(finalizar(activity));
        assertEquals("Campo Obrigatório", odo.getError().toString());
        odo.setText("999");
        assertNull(finalizar(activity));
        // 999 is refused while 1000 is accepted below, so a final reading equal to the route's
        // starting odometer passes.
        assertEquals("Odometro final não pode ser menor que odometro inicial", odo.getError().toString());

        odo.setText("1000");
        finalizar(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(activity::isFinishing, 15000);
        Ponto salvo = PontoModel.getPontoByIdSol(activity, 90003);
        assertEquals(5, salvo.getSituacao());
        assertEquals("1000", salvo.getOdometroFinal());
        // Orders 1 and 2 are taken by the earlier points, so this one gets 3.
        assertEquals(3, salvo.getOrdemExecucao());
        // Finishing the type 9 point closes the route, which clears the movement id to 0.
        assertEquals(0, sp.getIdMov());
    }
}
