/*
 * Inserts points through PontoModel.inserir with the ponto helper, then checks the PontoModel and
 * DownloadUtils counting and lookup queries against those rows. The rows use the Robolectric
 * application context from TestSupport. The situacao and ordem values are chosen so that each
 * query counts a different subset of the rows.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ponto;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.selteren.cpmtracking.dasadomiciliar.TestSupport;
import br.com.selteren.cpmtracking.dasadomiciliar.utils.DownloadUtils;

/** The counts and the execution order the points screens and the point upload rest on. */
@RunWith(RobolectricTestRunner.class)
public class PontoModelTest {

    private final Context app = TestSupport.app();

    @Test
    public void contagensDePendentesFinalizadosESincronizados() {
        // Six rows over two movements: 1001 has situacao 1, 2, 5 and 100, and 1002 has 5 and 1.
        // That mix lets each query below be told apart by the rows it counts.
        ponto(1001, 90001, 1, 0);
        ponto(1001, 90002, 2, 0);
        ponto(1001, 90003, 5, 1);
        ponto(1001, 90004, 100, 2);
        ponto(1002, 90011, 5, 1);
        ponto(1002, 90012, 1, 0);

        // pending attendance: situacao 1 or 2 of that movement only
        assertEquals(2, PontoModel.countTotalPendenteAtendimento(app, 1001));
        // getPontosAtendimento lists the same two rows of 1001 that the pending count counts.
        assertEquals(2, PontoModel.getPontosAtendimento(app, 1001).size());
        assertEquals(0, PontoModel.countTotalPendenteAtendimento(app, 1003));
        // waiting for upload: situacao 5 of every movement
        assertEquals(2, PontoModel.countPontosFinalizados(app));
        // DownloadUtils.countPontos agrees with countPontosFinalizados: the two situacao 5 rows,
        // one from each movement.
        assertEquals(2, DownloadUtils.countPontos(app));
        assertEquals(5, PontoModel.getPontoFinalizado(app).getSituacao());
        // Exactly one of the four rows of 1001 counts as synchronized. countPontosByIdMov counts
        // all four, whatever their situacao.
        assertEquals(1, PontoModel.countPontosSincronizadosByIdMov(app, 1001));
        assertEquals(4, PontoModel.countPontosByIdMov(app, 1001));
    }

    @Test
    public void ultimaOrdemDeExecucaoEOMaiorDoMovimento() {
        // With no rows for the movement, the result is 0.
        assertEquals(0, PontoModel.getUltimoPontoAtendido(app, 1001));
        ponto(1001, 90001, 1, 0);
        // A row whose ordem is 0 leaves the result at 0.
        assertEquals(0, PontoModel.getUltimoPontoAtendido(app, 1001));
        ponto(1001, 90002, 5, 9);
        ponto(1001, 90003, 100, 10);
        ponto(1001, 90004, 5, 2);
        ponto(1002, 90011, 5, 30);
        // The result is the largest ordem of 1001, which is 10, not the later 2 or the 30 of
        // movement 1002. The row with situacao 100 still counts alongside the situacao 5 rows.
        assertEquals(10, PontoModel.getUltimoPontoAtendido(app, 1001));
        assertEquals(30, PontoModel.getUltimoPontoAtendido(app, 1002));
    }

    /**
     * Sets only movement, request, situacao and execution order; every other field keeps the
     * default a new Ponto has.
     */
    private void ponto(int idMov, int idSol, int situacao, int ordem) {
        Ponto p = new Ponto();
        p.setIdMov(idMov);
        p.setIdSol(idSol);
        p.setSituacao(situacao);
        p.setOrdemExecucao(ordem);
        PontoModel.inserir(app, p);
    }
}
