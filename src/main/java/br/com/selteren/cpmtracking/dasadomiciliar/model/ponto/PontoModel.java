/*
 * Static entry points for stop storage, built on the inherited PontoQuery helpers. Each method
 * formats a WHERE clause from column constants, ids and Global status codes, then hands it to
 * count, list, find, insert, update or deletar. Each of those calls opens and closes its own
 * database handle, so no connection is kept between calls. Rows are grouped by idMov and updated
 * by idSol. getUltimoPontoAtendido is the only method that issues raw SQL.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ponto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;

import java.util.List;

public class PontoModel extends PontoQuery {

  // situacao: 1 = sem atendimento, 2 = em atendimento, 5 = finalizado, 100 = sincronizado

  public static int countTotalPendenteAtendimento(Context context, int idMov) {

    // For idMov 7 this yields "idMov = 7 AND situacao IN (x,y)", using the not-started and
    // in-progress constants, so both kinds count as pending.
    String sql = String.format("%s = %s AND %s IN (%s,%s)",
        ID_MOV, idMov, SITUACAO,
        Global.ST_PONTO_SEM_ATENDIMENTO, Global.ST_PONTO_EM_ATENDIMENTO);

    return count(context, sql, null);
  }

  public static int countPontosFinalizados(Context context) {

    // Not filtered by idMov, so finalized stops of every movement are counted.
    String sql = String.format("%s = %s", SITUACAO, Global.ST_PONTO_FINALIZADO);

    return count(context, sql, null);
  }

  public static int countPontosSincronizadosByIdMov(Context context, int idMov) {

    String sql = String.format("%s = %s AND %s = %s",
        SITUACAO, Global.ST_PONTO_SINCRONIZADO,
        ID_MOV, idMov);

    return count(context, sql, null);
  }



  public static int countPontosByIdMov(Context context, int idMov) {

    String sql = String.format("%s = %s", ID_MOV, idMov);

    return count(context, sql, null);
  }

  public static void inserir(Context context, Ponto ponto) {

    // Writes all columns. Because idSol is UNIQUE, a Ponto whose idSol is already stored is not
    // added a second time, so use atualiza for existing rows.
    insert(context, setValuesData(ponto));

  }

  public static void atualiza(Context context, Ponto ponto) {

    // Overwrites every column of the row with this idSol, status and times included. If no row has
    // that idSol, nothing changes.
    update(context, setValuesData(ponto), ID_SOL + " = " + ponto.getIdSol());

  }

  public static void atualizaHrIniatendimento(Context context, Ponto ponto) {

    ContentValues cv = new ContentValues();
    // Only this column goes into the update, so the row's other columns stay as stored even when
    // the passed Ponto holds other values.
    cv.put(HR_INI_ATENDIMENTO, ponto.getHrIniAtendimento());

    update(context, cv, ID_SOL + " = " + ponto.getIdSol());

  }

  public static List<Ponto> getPontosAtendimento(Context context, int idMov) {

    String sql = String.format("%s = %s AND %s IN (%s,%s)",
        ID_MOV, idMov, SITUACAO,
        Global.ST_PONTO_SEM_ATENDIMENTO, Global.ST_PONTO_EM_ATENDIMENTO);

    // No order is given, so the rows come back in whatever order SQLite returns them.
    return list(context, sql, null, null, null);
  }

  public static Ponto getPontoByIdSol(Context context, int idSol) {
    String sql = String.format("%s = %s", ID_SOL, idSol);
    return find(context, sql, null, null);
  }

  public static Ponto getPontoFinalizado(Context context) {
    String sql = String.format("%s = %s", SITUACAO, Global.ST_PONTO_FINALIZADO);
    // If several stops are finalized, whichever row SQLite returns first is chosen. If none is
    // finalized, the result is null.
    return find(context, sql, null, null);
  }

  public static void deletarTodosByIdMov(Context context, int idMov) {
    String sql = String.format("%s = %s", ID_MOV, idMov);
    deletar(context, sql);
  }

  public static int getUltimoPontoAtendido(Context context, int movId) {

    int order = 0;
    SQLiteDatabase db = getRead(context);
    // MAX yields exactly one row. When nothing matches, its value is NULL, which getInt reads as
    // 0. For example, stored orders 1, 3 and 2 give 3. Rows whose ordemExecucao is '' are left out
    // by the filter.
    String sql = "SELECT MAX(ordemExecucao) AS ordemExecucao FROM ponto WHERE idMov = "+movId+" AND ordemExecucao != '' LIMIT 1";

    Cursor cursor = db.rawQuery(sql, null);

    if (cursor.moveToFirst()) {
      do {
        order = cursor.getInt(cursor.getColumnIndex(ORDER_EXECUCAO));
      } while (cursor.moveToNext());
    }

    cursor.close();
    db.close();

    return order;

  }


}
