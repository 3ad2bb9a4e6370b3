/*
 * Counts the records still waiting to be sent by asking three models for their totals: finished
 * vehicle checklists, finished points and photos pending sync. The grand total is the sum of the
 * three separate counts.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;

import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.FotoModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoModel;

public class DownloadUtils {

    /**
     * Makes three separate queries, so a record added between them may show up in some counts and
     * not in others.
     */
    public static int countTodasPendencias(Context context) {
        return countChecklist(context) + countFotos(context) + countPontos(context);
    }

    public static int countChecklist(Context context) {
        return CheckListVeicularModel.countFinalizado(context);
    }

    public static int countPontos(Context context){
        return PontoModel.countPontosFinalizados(context);
    }

    public static int countFotos(Context context){
        return FotoModel.countPendenteSync(context);
    }

}
