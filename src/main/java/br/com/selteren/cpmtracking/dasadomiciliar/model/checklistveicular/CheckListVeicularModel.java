/*
 * Builds WHERE clauses for vehicle check-list queries from the column constants and passes them to
 * the inherited count, insert, update, find, list and delete helpers.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

public class CheckListVeicularModel extends CheckListVeicularQuery {

    /**
     * Counts items of one movement answered no with both observation and operacaoMobile empty,
     * relying on empty strings rather than NULL.
     */
    public static int countByRespostaNaoSemInfo(Context c, int idMov) {
        String where = String.format("%s = %s AND %s = %s " +
                        "AND %s = '' AND %s = ''",
                ID_MOV, idMov,
                RESPOSTA, CheckListVeicular.RESPOSTA_NAO,
                OBSERVACAO, OPERACAO_MOBILE);
        return count(c, where, null);
    }

    /**
     * Grouping by idMov makes this the number of movements with a finalized item; two movements
     * with five finalized items each give 2.
     */
    public static int countFinalizado(Context c) {
        String where = String.format("%s = %s",
                SITUACAO, CheckListVeicular.ST_FINALIZADA);
        return count(c, where, ID_MOV);
    }

    public static long inserir(Context c, CheckListVeicular checkList) {
        return insert(c, setValuesData(checkList));
    }

    /**
     * Matches by chaveUnica while setValuesData writes the key rebuilt as id-idMov, so the
     * object's key must equal that pair to hit its own row.
     */
    public static long atualizar(Context c, CheckListVeicular checkList) {
        String where = CHAVE + " = '" + checkList.getChave() + "'";
        return update(c, setValuesData(checkList), where);
    }

    public static long atualizarByIdMov(Context c, ContentValues cv, int idMov) {
        String where = ID_MOV + " = " + idMov;
        return update(c, cv, where);
    }

    public static List<CheckListVeicular> getAllByIdMov(Context c, int idMov) {
        String where = ID_MOV + " = " + idMov;
        return list(c, where, null, null);
    }

    /**
     * Returns the first match or null; no ORDER BY is given, so with several matches SQLite picks
     * the row.
     */
    public static CheckListVeicular getBySituacao(Context c, int situacao) {
        String where = SITUACAO + " = " + situacao;
        return find(c, where, null, null);
    }

    public static void deletarByIdMov(Context c, int idMov) {
        String where = String.format("%s = %s",
                ID_MOV, idMov);
        deletar(c, where);
    }
}
