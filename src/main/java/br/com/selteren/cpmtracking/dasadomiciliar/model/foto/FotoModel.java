/*
 * Builds the where clauses and ContentValues for common foto table tasks and passes them to the
 * inherited FotoQuery helpers.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.foto;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;

public class FotoModel extends FotoQuery {
    public static int countPendenteSync(Context context) {
        // Grouping by operacaoMobile makes this the number of distinct operacaoMobile values among
        // rows whose situacao equals Global.ST_FOTO_CONFIRMADA, not the number of rows.
        return count(context, String.format("%s = %s", SITUACAO, Global.ST_FOTO_CONFIRMADA), OPERACAO_MOBILE);
    }

    public static void inserir(Context context, Foto dadosFoto) {
        insert(context, setValuesData(dadosFoto));
    }

    public static void atualizarBySincronia(Context context, int idMov, int tipoFoto) {
        // Only situacao is put in cv, so every other column keeps its value in each row matching
        // both idMov and tipoFoto.
        ContentValues cv = new ContentValues();
        cv.put(SITUACAO, Global.ST_FOTO_CONFIRMADA);
        update(context, cv, String.format("%s = %s AND %s = %s", ID_MOV, idMov, TIPO_FOTO, tipoFoto));
    }

    public static Foto getBySituacao(Context context, int situacao) {
        return getFoto(context, String.format("%s = %s", SITUACAO, situacao), null, null);
    }

    public static void deletarByOperacaoMobile(Context context, String operacaoMobile) {
        // single quotes doubled so the value stays inside the SQL literal
        deletar(context, String.format("%s = '%s'", OPERACAO_MOBILE, String.valueOf(operacaoMobile).replace("'", "''")));
    }

    public static void deletarByParte(Context context, String operacaoMobile, int parte) {
        // For operacaoMobile "X" and parte 2 the clause becomes operacaoMobile = 'X' AND parte =
        // 2.
        deletar(context, String.format("%s = '%s' AND %s = %s", OPERACAO_MOBILE,
                String.valueOf(operacaoMobile).replace("'", "''"), PARTE, parte));
    }
}
