/*
 * Maps between Ponto and the ponto table and provides the generic statements PontoModel builds on.
 * Reads go through getValuesData, which turns a cursor into Ponto objects and closes it. Writes go
 * through setValuesData, which turns a Ponto into ContentValues with all 28 columns. Every helper
 * gets a fresh handle from PontoSQLHelper.getRead or getWrite, runs one statement and closes the
 * handle before returning. Callers therefore hold no connection or cursor between calls.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ponto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class PontoQuery extends PontoSQLHelper {

  /**
   * Looks columns up by name, so the cursor must contain every column read here, which find and
   * list guarantee by passing COLS. An empty cursor gives an empty list.
   */
  protected static List<Ponto> getValuesData(Cursor cursor) {
    List<Ponto> pontos = new ArrayList<>();

    if (cursor.moveToFirst()) {

      do {

        Ponto p = new Ponto();
        p.setIdMov(cursor.getInt(cursor.getColumnIndex(ID_MOV)));
        p.setIdSol(cursor.getInt(cursor.getColumnIndex(ID_SOL)));
        p.setIdRota(cursor.getInt(cursor.getColumnIndex(ID_ROTA)));
        p.setIdPonto(cursor.getInt(cursor.getColumnIndex(ID_PONTO)));
        p.setIdBase(cursor.getInt(cursor.getColumnIndex(ID_BASE)));
        p.setSequenciaPrev(cursor.getInt(cursor.getColumnIndex(SEQUENCIA_PREV)));
        p.setTipoPonto(cursor.getInt(cursor.getColumnIndex(TIPO_PONTO)));
        // getString returns null for SQL NULL, and the Ponto setter stores that as "".
        p.setPonto(cursor.getString(cursor.getColumnIndex(PONTO)));
        p.setEndereco(cursor.getString(cursor.getColumnIndex(ENDERECO)));
        p.setComplemento(cursor.getString(cursor.getColumnIndex(COMPLEMENTO)));
        p.setBairro(cursor.getString(cursor.getColumnIndex(BAIRRO)));
        p.setCidade(cursor.getString(cursor.getColumnIndex(CIDADE)));
        p.setEstado(cursor.getString(cursor.getColumnIndex(ESTADO)));
        p.setHrIniPrev(cursor.getString(cursor.getColumnIndex(HR_INI_PREV)));
        p.setDtIniPrev(cursor.getString(cursor.getColumnIndex(DT_INI_PREV)));
        p.setProcesso(cursor.getString(cursor.getColumnIndex(PROCESSO)));
        p.setSituacao(cursor.getInt(cursor.getColumnIndex(SITUACAO)));
        p.setOrdemExecucao(cursor.getInt(cursor.getColumnIndex(ORDER_EXECUCAO)));
        p.setHrChegada(cursor.getString(cursor.getColumnIndex(HR_CHEGADA)));
        p.setHrIniAtendimento(cursor.getString(cursor.getColumnIndex(HR_INI_ATENDIMENTO)));
        p.setHrFim(cursor.getString(cursor.getColumnIndex(HR_FIM)));
        p.setLatIni(cursor.getString(cursor.getColumnIndex(LAT_INI)));
        p.setLonIni(cursor.getString(cursor.getColumnIndex(LON_INI)));
        p.setLatFim(cursor.getString(cursor.getColumnIndex(LAT_FIM)));
        p.setLonFim(cursor.getString(cursor.getColumnIndex(LON_FIM)));
        p.setIdOcorrencia(cursor.getInt(cursor.getColumnIndex(ID_OCORR)));
        p.setOcorrencia(cursor.getString(cursor.getColumnIndex(OCORR)));
        p.setOdometroFinal(cursor.getString(cursor.getColumnIndex(ODO_FINAL)));

        pontos.add(p);

      } while (cursor.moveToNext());
    }

    // The cursor is closed here, so callers must not use it after this call.
    cursor.close();

    return pontos;
  }

  protected static ContentValues setValuesData(Ponto ponto) {

    // Puts every column, and because the Ponto getters never return null Strings, text columns are
    // written as "" rather than NULL.
    ContentValues cv = new ContentValues();
    cv.put(ID_MOV, ponto.getIdMov());
    cv.put(ID_SOL, ponto.getIdSol());
    cv.put(ID_ROTA, ponto.getIdRota());
    cv.put(ID_PONTO, ponto.getIdPonto());
    cv.put(ID_BASE, ponto.getIdBase());
    cv.put(SEQUENCIA_PREV, ponto.getSequenciaPrev());
    cv.put(TIPO_PONTO, ponto.getTipoPonto());
    cv.put(PONTO, ponto.getPonto());
    cv.put(ENDERECO, ponto.getEndereco());
    cv.put(COMPLEMENTO, ponto.getComplemento());
    cv.put(BAIRRO, ponto.getBairro());
    cv.put(CIDADE, ponto.getCidade());
    cv.put(ESTADO, ponto.getEstado());
    cv.put(HR_INI_PREV, ponto.getHrIniPrev());
    cv.put(DT_INI_PREV, ponto.getDtIniPrev());
    cv.put(PROCESSO, ponto.getProcesso());
    cv.put(SITUACAO, ponto.getSituacao());
    cv.put(ORDER_EXECUCAO, ponto.getOrdemExecucao());
    cv.put(HR_CHEGADA, ponto.getHrChegada());
    cv.put(HR_INI_ATENDIMENTO, ponto.getHrIniAtendimento());
    cv.put(HR_FIM, ponto.getHrFim());
    cv.put(LAT_INI, ponto.getLatIni());
    cv.put(LON_INI, ponto.getLonIni());
    cv.put(LAT_FIM, ponto.getLatFim());
    cv.put(LON_FIM, ponto.getLonFim());
    cv.put(ID_OCORR, ponto.getIdOcorrencia());
    cv.put(OCORR, ponto.getOcorrencia());
    cv.put(ODO_FINAL, ponto.getOdometroFinal());

    return cv;

  }

  /**
   * Has two paths. With group set, it returns the number of groups (the cursor's row count), not
   * the sum of rows. For example, rows spread over 3 idMov values grouped by idMov give 3. With
   * group null, it returns COUNT of the rows matching where. PontoModel always passes null.
   */
  protected static int count(Context context, String where, String group) {
    SQLiteDatabase db = getRead(context);
    int total = 0;

    if (group != null) {

      Cursor cursor = db.query(TABELA,
          new String[]{"COUNT(" + ID_SOL + ") AS total"},
          where, null,
          group, null, null);

      if (cursor.moveToFirst()) {
        total = cursor.getCount();
      }

      cursor.close();
      db.close();

      return total;

    }

    try {

      // COUNT(idSol) counts every matching row because idSol is NOT NULL. The long result is
      // narrowed to int. where is appended after WHERE, so it must be a complete condition.
      total = (int) DatabaseUtils.longForQuery(db,
          "SELECT COUNT(" + ID_SOL + ") AS total FROM " + TABELA + " WHERE " + where,
          null);

      db.close();
      return total;

    } catch (Exception e) {

      // Any failure is printed and falls through to return 0, which looks the same as "no matching
      // rows".
      e.printStackTrace();

    }

    db.close();

    return 0;

  }

  protected static void insert(Context context, ContentValues cv) {
    SQLiteDatabase db = getWrite(context);
    db.insert(TABELA, null, cv);
    db.close();
  }

  protected static void update(Context context, ContentValues cv, String where) {
    SQLiteDatabase db = getWrite(context);
    db.update(TABELA, cv, where, null);
    db.close();
  }

  protected static Ponto find(Context context, String where, String group, String order) {
    SQLiteDatabase db = getRead(context);

    // Limit "0,1" means offset 0 and one row, so at most one Ponto is built.
    Cursor cursor = db.query(TABELA, COLS, where, null, group, null, order, "0,1");
    List<Ponto> ponto = getValuesData(cursor);

    db.close();

    // null signals "no row found". Callers must check for it.
    return ponto.size() > 0 ? ponto.get(0) : null;
  }

  protected static List<Ponto> list(Context context, String where, String group, String order, String limit) {
    SQLiteDatabase db = getRead(context);

    // A null limit returns every matching row.
    Cursor cursor = db.query(TABELA, COLS, where, null, group, null, order, limit);
    List<Ponto> pontos = getValuesData(cursor);

    db.close();

    return pontos;
  }

  protected static void deletar(Context context, String where) {
    SQLiteDatabase db = getRead(context);

    // Follows SQLiteDatabase.delete semantics, so a null where would remove every row of the
    // table.
    db.delete(TABELA, where, null);

    db.close();
  }

}
