/*
 * Turns CheckListVeicular objects into ContentValues and cursor rows back into objects, and runs
 * the table's count, insert, update, delete and select calls. Each call opens the database through
 * a fresh DataBase helper and closes it before returning, so no connection is held between calls.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CheckListVeicularQuery extends CheckListVeicularSQLHelper {

    /**
     * Every column is written, so an update overwrites all fields, not only changed ones. The key
     * is rebuilt from id and idMov: id 7 in movement 42 gives 7-42.
     */
    protected static ContentValues setValuesData(CheckListVeicular c) {
        ContentValues cv = new ContentValues();
        cv.put(ID, c.getId());
        cv.put(ID_MOV, c.getIdMov());
        cv.put(RESPOSTA, c.getResposta());
        cv.put(SITUACAO, c.getSituacao());
        cv.put(ITEM, c.getItem());
        cv.put(OBSERVACAO, c.getObservacao());
        cv.put(DT_INICIO, c.getDtInicio());
        cv.put(DT_RESPOSTA, c.getDtResposta());
        cv.put(OPERACAO_MOBILE, c.getOperacaoMobile());
        cv.put(LAT_RESPOSTA, c.getLatResposta());
        cv.put(LON_RESPOSTA, c.getLonResposta());
        cv.put(CHAVE, c.getId() + "-" + c.getIdMov());
        return cv;
    }

    /**
     * Reads rows in cursor order and closes the cursor; an empty cursor yields an empty list,
     * never null.
     */
    protected static List<CheckListVeicular> getValuesData(Cursor res) {
        List<CheckListVeicular> list = new ArrayList<>();
        if (res.moveToFirst()) {
            do {
                CheckListVeicular c = new CheckListVeicular();
                c.setId(res.getInt(res.getColumnIndex(ID)));
                c.setIdMov(res.getInt(res.getColumnIndex(ID_MOV)));
                c.setResposta(res.getInt(res.getColumnIndex(RESPOSTA)));
                c.setSituacao(res.getInt(res.getColumnIndex(SITUACAO)));
                c.setItem(res.getString(res.getColumnIndex(ITEM)));
                c.setObservacao(res.getString(res.getColumnIndex(OBSERVACAO)));
                c.setDtInicio(res.getString(res.getColumnIndex(DT_INICIO)));
                c.setDtResposta(res.getString(res.getColumnIndex(DT_RESPOSTA)));
                c.setOperacaoMobile(res.getString(res.getColumnIndex(OPERACAO_MOBILE)));
                c.setLatResposta(res.getString(res.getColumnIndex(LAT_RESPOSTA)));
                c.setLonResposta(res.getString(res.getColumnIndex(LON_RESPOSTA)));
                c.setChave(res.getString(res.getColumnIndex(CHAVE)));
                list.add(c);
            } while (res.moveToNext());
        }
        res.close();
        return list;
    }

    /**
     * With groupBy, getCount on the grouped cursor gives the number of groups, not rows; without
     * it, a single COUNT(*) query runs. Any error in that query is printed and the count stays 0.
     */
    protected static int count(Context c, String where, String groupBy) {
        SQLiteDatabase db = getRead(c);
        int retorno = 0;
        if (groupBy != null) {
            // com agrupamento, conta a quantidade de grupos
            String[] cols = new String[]{"COUNT(*) AS total"};
            Cursor res = db.query(TABELA, cols, where,
                            null, groupBy, null, null);
            // No matching rows leaves retorno at 0.
            if (res.moveToFirst()) {
                retorno = res.getCount();
            }
            res.close();
            db.close();
        } else {
            try {
                String query = "SELECT COUNT(*) AS total FROM " + TABELA + " WHERE " + where;
                retorno = (int) DatabaseUtils.longForQuery(db, query, null);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
                db.close();
            }
        }
        return retorno;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example a repeated
     * chaveUnica.
     */
    protected static long insert(Context c, ContentValues cv) {
        SQLiteDatabase db = getWrite(c);
        long id = db.insert(TABELA, null, cv);
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed; 0 means no row matched.
     */
    protected static long update(Context c, ContentValues cv, String where) {
        SQLiteDatabase db = getWrite(c);
        long linhas = db.update(TABELA, cv, where, null);
        db.close();
        return linhas;
    }

    protected static void deletar(Context c, String where) {
        SQLiteDatabase db = getWrite(c);
        db.delete(TABELA, where, null);
        db.close();
    }

    /**
     * Loads every matching row and returns the first, or null when none match.
     */
    protected static CheckListVeicular find(Context c, String where, String groupBy, String order) {
        SQLiteDatabase db = getRead(c);
        Cursor res = db.query(TABELA, COLS, where, null, groupBy, null, order);
        List<CheckListVeicular> list = getValuesData(res);
        db.close();
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    protected static List<CheckListVeicular> list(Context c, String where, String groupBy, String order) {
        SQLiteDatabase db = getRead(c);
        Cursor res = db.query(TABELA, COLS, where, null, groupBy, null, order);
        List<CheckListVeicular> list = getValuesData(res);
        db.close();
        return list;
    }
}
