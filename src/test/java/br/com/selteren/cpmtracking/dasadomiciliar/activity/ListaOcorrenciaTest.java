/*
 * Tests of ListaOcorrencia, which closes a point with occurrences chosen from the catalogue. The
 * first test shows that confirming with nothing ticked is refused, that ticks do not survive pause
 * and resume, and what the point stores when it closes. The second test starts with an empty
 * catalogue, which brings up the "pergunta_alert" offer; accepting it loads occurrences from the
 * test server. abrir() sets up the started route and the point each test uses; confirmar() waits
 * for a dialog by tag and presses its positive button.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import br.com.selteren.cpmtracking.dasadomiciliar.R;
import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.Ocorrencia;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.Ponto;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.ServiceUtils;

@RunWith(RobolectricTestRunner.class)
public class ListaOcorrenciaTest {

    /** Route started, point 90001 in attendance; ListaOcorrencia opened for it with origem 1. */
    private static ActivityController<ListaOcorrencia> abrir() {
        // The point is left with situacao 2, which the refusal check expects to stay unchanged.
        TestSupport.rotaIniciada();
        Ponto p = new Ponto();
        p.setIdMov(1001);
        p.setIdSol(90001);
        p.setSituacao(2);
        PontoModel.inserir(TestSupport.app(), p);
        Intent it = new Intent(TestSupport.app(), ListaOcorrencia.class).putExtra("ponto", p).putExtra("origem", 1);
        return Robolectric.buildActivity(ListaOcorrencia.class, it).setup();
    }

    private static void confirmar(ListaOcorrencia activity, String tag) {
        DialogFragment[] f = new DialogFragment[1];
        // The one-slot array carries the found fragment out of the lambda; the wait ends only once
        // its dialog is showing.
        TestSupport.waitFor(() -> (f[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getDialog() != null && f[0].getDialog().isShowing(), 5000);
        ((AlertDialog) f[0].getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Ticks or unticks the row's checkbox (the adapter binds the listener on each row). */
    private static void marcar(ListaOcorrencia activity, String nome, boolean checked) {
        ListView lista = activity.findViewById(R.id.listaOcorrencia);
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Ocorrencia) adapter.getItem(i)).getOcorrencia().equals(nome)) {
                ((CheckBox) adapter.getView(i, null, lista).findViewById(R.id.checkOcorrencia)).setChecked(checked);
                return;
            }
        }
        // Thrown when the name is not in the list, for example after an empty catalogue.
        throw new AssertionError("not listed: " + nome);
    }

    @Test
    public void exigeUmaEFechaOPontoComAsEscolhidas() {
        String[] nomes = {"CLIENTE AUSENTE", "ENDERECO NAO ENCONTRADO", "CLIENTE RECUSOU ATENDIMENTO"};
        // Catalogue ids are i + 1, so CLIENTE AUSENTE is 1, ENDERECO NAO ENCONTRADO is 2 and
        // CLIENTE RECUSOU ATENDIMENTO is 3.
        for (int i = 0; i < 3; i++) OcorrenciaModel.inserir(TestSupport.app(), new Ocorrencia(i + 1, nomes[i], 7));
        ActivityController<ListaOcorrencia> controller = abrir();
        ListaOcorrencia activity = controller.get();
        Button btn = activity.findViewById(R.id.btnConfirmarOcorrencia);

        btn.performClick();
        confirmar(activity, "alert_ocorrencia");
        TestSupport.waitFor(btn::isEnabled, 5000);
        assertEquals("Escolha pelo menos uma ocorrência", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the point as it was, with situacao 2.
        assertEquals(2, PontoModel.getPontoByIdSol(activity, 90001).getSituacao());

        // leaving the screen rebuilds the list unticked: what was ticked before is not kept
        marcar(activity, "CLIENTE RECUSOU ATENDIMENTO", true);
        controller.pause().resume();
        marcar(activity, "CLIENTE RECUSOU ATENDIMENTO", true);
        marcar(activity, "ENDERECO NAO ENCONTRADO", true);
        marcar(activity, "CLIENTE RECUSOU ATENDIMENTO", false);
        // The ticks left after these calls, in order, are ENDERECO NAO ENCONTRADO and then CLIENTE
        // AUSENTE; the occurrence ticked and then unticked drops out.
        marcar(activity, "CLIENTE AUSENTE", true);
        btn.performClick();
        confirmar(activity, "alert_ocorrencia");
        TestSupport.waitFor(activity::isFinishing, 15000);

        Ponto salvo = PontoModel.getPontoByIdSol(activity, 90001);
        assertEquals(5, salvo.getSituacao());
        // The names are joined with ", " in the order they were ticked, not by catalogue id.
        assertEquals("ENDERECO NAO ENCONTRADO, CLIENTE AUSENTE", salvo.getOcorrencia());
        // The saved id is 2, the id of the first ticked name, although CLIENTE AUSENTE has the
        // lower id 1.
        assertEquals(2, salvo.getIdOcorrencia());
        assertEquals(String.valueOf(TestSupport.LAT), salvo.getLatFim());
        assertEquals(String.valueOf(TestSupport.LON), salvo.getLonFim());
        // The point had no execution order and no other point is ordered, so it gets 1.
        assertEquals(1, salvo.getOrdemExecucao());
        JobScheduler js = activity.getSystemService(JobScheduler.class);
        TestSupport.waitFor(() -> js.getPendingJob(ServiceUtils.ID_ALARME_PONTO) != null, 5000);
    }

    @Test
    public void catalogoVazioOfereceSincronizar() throws Exception {
        TestSupport.newServer();
        // No occurrence was inserted, so the list opens empty and the screen offers to sync.
        ListaOcorrencia activity = abrir().get();
        ListView lista = activity.findViewById(R.id.listaOcorrencia);
        assertEquals(0, lista.getAdapter().getCount());

        confirmar(activity, "pergunta_alert");
        TestSupport.waitFor(() -> lista.getAdapter().getCount() == 3, 10000);
        // The model holds 4 rows after the sync while the list shows 3.
        assertEquals(4, OcorrenciaModel.count(activity));
        assertEquals("Ocorrências carregada com sucesso.", ShadowToast.getTextOfLatestToast());
    }
}
