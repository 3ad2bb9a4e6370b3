/*
 * Maps Foto objects to and from the foto table. setValuesData builds ContentValues for insert and
 * update, getValuesData turns a cursor into Foto objects, and the other methods each run one
 * statement. Each method opens its own database through the inherited getRead or getWrite and
 * closes it before returning. Every where clause arrives as raw SQL text with no bind arguments.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.foto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FotoQuery extends FotoSQLHelper {
    /**
     * Reads columns by name, so it does not depend on the order of COLS. It closes the cursor
     * before returning, and an empty result gives an empty list.
     */
    protected static List<Foto> getValuesData(Cursor cursor) {
        List<Foto> listFotos = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Foto dadoModelo = new Foto();
                dadoModelo.setId(cursor.getLong(cursor.getColumnIndex(ID)));
                dadoModelo.setIdMov(cursor.getInt(cursor.getColumnIndex(ID_MOV)));
                dadoModelo.setIdSol(cursor.getInt(cursor.getColumnIndex(ID_SOL)));
                dadoModelo.setParte(cursor.getInt(cursor.getColumnIndex(PARTE)));
                dadoModelo.setPartes(cursor.getInt(cursor.getColumnIndex(PARTES)));
                dadoModelo.setTamanho(cursor.getInt(cursor.getColumnIndex(TAMANHO)));
                // A NULL column comes back from getString as null, which the Foto setter stores as
                // "".
                dadoModelo.setFoto(cursor.getString(cursor.getColumnIndex(FOTO)));
                dadoModelo.setOperacaoMobile(cursor.getString(cursor.getColumnIndex(OPERACAO_MOBILE)));
                dadoModelo.setSituacao(cursor.getInt(cursor.getColumnIndex(SITUACAO)));
                dadoModelo.setTipoFoto(cursor.getInt(cursor.getColumnIndex(TIPO_FOTO)));
                listFotos.add(dadoModelo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listFotos;
    }

    protected static ContentValues setValuesData(Foto dadoModelo) {
        ContentValues cv = new ContentValues();
        // ID is left out, so the AUTOINCREMENT key is assigned on insert and left unchanged on
        // update.
        cv.put(ID_MOV, dadoModelo.getIdMov());
        cv.put(ID_SOL, dadoModelo.getIdSol());
        cv.put(PARTE, dadoModelo.getParte());
        cv.put(PARTES, dadoModelo.getPartes());
        cv.put(TAMANHO, dadoModelo.getTamanho());
        cv.put(FOTO, dadoModelo.getFoto());
        cv.put(OPERACAO_MOBILE, dadoModelo.getOperacaoMobile());
        cv.put(SITUACAO, dadoModelo.getSituacao());
        cv.put(TIPO_FOTO, dadoModelo.getTipoFoto());
        return cv;
    }

    protected static int count(Context context, String where, String group) {
        SQLiteDatabase db = getRead(context);
        int registros = 0;

        // with a group, the result is the number of groups
        if (group != null) {
            // A COUNT with GROUP BY returns one row per group, so the cursor's row count is the
            // number of groups; rows spread over three operacaoMobile values give 3.
            Cursor cursor = db.query(TABELA, new String[]{"COUNT(id) AS total"}, where, null, group, null, null);
            // No matching rows means no groups, so the count stays 0.
            if (cursor.moveToFirst())
                registros = cursor.getCount();

            cursor.close();
            db.close();

            return registros;
        }

        // The table name is written out in this query instead of taken from TABELA, so the two
        // must be kept equal.
        try {
            // where is appended directly, so it must not be null or empty. Either would produce
            // broken SQL, which ends up in the catch and returns 0.
            // Casting to int would wrap around only above Integer.MAX_VALUE rows.
            registros = (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(id) AS total FROM foto WHERE " + where, null);
            db.close();
            return registros;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return 0;
        }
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

    protected static Foto getFoto(Context context, String where, String group, String order) {
        SQLiteDatabase db = getRead(context);
        // Limit "0,1" means offset 0 and one row, so at most one row is read; with no order,
        // SQLite decides which row that is.
        Cursor cursor = db.query(TABELA, COLS, where, null, group, null, order, "0,1");
        List<Foto> listFotos = getValuesData(cursor);
        db.close();
        return (listFotos.size() > 0) ? listFotos.get(0) : null;
    }

    /**
     * limit uses SQLite LIMIT syntax: "10" returns ten rows and "20,10" returns ten rows after
     * skipping twenty; null means no limit.
     */
    protected static List<Foto> listarFoto(Context context, String where, String group, String order, String limit) {
        SQLiteDatabase db = getRead(context);
        Cursor cursor = db.query(TABELA, COLS, where, null, group, null, order, limit);
        List<Foto> listFotos = getValuesData(cursor);
        db.close();
        return listFotos;
    }

    protected static void deletar(Context context, String where) {
        SQLiteDatabase db = getRead(context);
        db.delete(TABELA, where, null);
        db.close();
    }
}
