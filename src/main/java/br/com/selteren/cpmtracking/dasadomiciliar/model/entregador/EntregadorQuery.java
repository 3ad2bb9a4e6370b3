/*
 * Reads and writes entregadores rows. setValuesData maps an Entregador to ContentValues for insert
 * and update, and getValuesData maps a cursor back to Entregador objects. Each operation opens a
 * fresh DataBase, runs one statement and closes it. Where clauses arrive as raw SQL text with no
 * bind arguments.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.entregador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class EntregadorQuery {
    protected static final String TABELA = "entregadores";
    /**
     * Column list for every query here. It must name each column that getValuesData reads by name,
     * or getColumnIndex returns -1 for the missing one.
     */
    protected static final String[] COLS = EntregadorSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    protected static ContentValues setValuesData(Entregador dadosEntregador) {
        ContentValues cv = new ContentValues();
        // _id is written from the object, so the caller chooses it; the table declares no primary
        // key, so nothing here stops two rows from sharing one _id.
        cv.put("_id", dadosEntregador.get_id());
        cv.put("idExp", dadosEntregador.getIdExp());
        cv.put("senha", dadosEntregador.getSenha());
        cv.put("nome", dadosEntregador.getNome());
        cv.put("aplicativo", dadosEntregador.getAplicativo());
        return cv;
    }

    protected static List<Entregador> getValuesData(Cursor cursor) {
        List<Entregador> listEntregadores = new ArrayList<>();
        // moveToFirst is false on an empty result, which yields an empty list rather than null.
        if (cursor.moveToFirst()) {
            do {
                Entregador dadosEntregador = new Entregador();
                dadosEntregador.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                dadosEntregador.setIdExp(cursor.getInt(cursor.getColumnIndex("idExp")));
                dadosEntregador.setNome(cursor.getString(cursor.getColumnIndex("nome")));
                dadosEntregador.setSenha(cursor.getString(cursor.getColumnIndex("senha")));
                dadosEntregador.setAplicativo(cursor.getString(cursor.getColumnIndex("aplicativo")));
                listEntregadores.add(dadosEntregador);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here, so callers must not use it after this call.
        cursor.close();
        return listEntregadores;
    }

    protected static long insert(Context context, ContentValues cv) {
        SQLiteDatabase db = getWrite(context);
        // Returns the new row id, or -1 if SQLite reported an error.
        long idInsert = db.insert(TABELA, null, cv);
        db.close();
        return idInsert;
    }

    protected static long update(Context context, ContentValues cv, String where) {
        SQLiteDatabase db = getWrite(context);
        long linhas = db.update(TABELA, cv, where, null);
        db.close();
        return linhas;
    }

    protected static void deletar(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        db.delete(TABELA, where, null);
        db.close();
    }

    protected static Entregador getEntregador(Context context, String where, String group, String order){
        SQLiteDatabase db = getRead(context);
        Cursor cursor = db.query(TABELA, COLS, where, null, group, null, order);
        List<Entregador> listEntregadores = getValuesData(cursor);
        // getValuesData has already read and closed the cursor, so the rows are in memory before
        // the database is closed.
        db.close();
        return (listEntregadores.size() > 0) ? listEntregadores.get(0) : null;
    }

    protected static List<Entregador> listarEntregadores(Context context, String where, String group, String order) {
        SQLiteDatabase db = getRead(context);
        Cursor cursor = db.query(TABELA, COLS, where, null, group, null, order);
        List<Entregador> listEntregadores = getValuesData(cursor);
        db.close();
        return listEntregadores;
    }
}
