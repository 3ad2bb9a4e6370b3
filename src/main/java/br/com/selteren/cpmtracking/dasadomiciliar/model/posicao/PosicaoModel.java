/*
 * Stores and reads position records in the posicao SQLite table through static helpers. Every
 * public call opens its own DataBase connection, runs one insert, query or delete, and closes it
 * before returning, so no connection is shared between calls. Reads go through listarPosicao or
 * getPosicao, and both turn the cursor into Posicao objects with getValuesData.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.posicao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class PosicaoModel {
    /**
     * Every query requests this column set, so it must include each column name that getValuesData
     * reads by name.
     */
    private static final String[] COLS = PosicaoSQLHelper.arrCols();
    private static final String TABELA = "posicao";

    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * Maps a Posicao to column values for an insert. idPosicao is not put, so that column's value
     * on insert is left to the table's definition.
     */
    private static ContentValues setValuesData(Posicao p) {

        ContentValues cv = new ContentValues();
        cv.put("latitude", p.getLatitude());
        cv.put("longitude", p.getLongitude());
        cv.put("provider", p.getProvider());
        cv.put("dt_cadastro", p.getDtCadastro());
        cv.put("idMov", p.getIdMov());
        cv.put("idSol", p.getIdSol());

        return cv;
    }

    /**
     * Walks the cursor from its first row to its last and builds one Posicao per row. It closes
     * the cursor itself, so callers must not use the cursor afterward. An empty result gives an
     * empty list.
     */
    private static List<Posicao> getValuesData(Cursor c) {
        List<Posicao> lista = new ArrayList<>();

        if(c.moveToFirst()){
            do {
                Posicao p = new Posicao();
                p.setIdPosicao(c.getInt(c.getColumnIndex("idPosicao")));
                p.setLatitude(c.getString(c.getColumnIndex("latitude")));
                p.setLongitude(c.getString(c.getColumnIndex("longitude")));
                p.setProvider(c.getString(c.getColumnIndex("provider")));
                p.setDtCadastro(c.getString(c.getColumnIndex("dt_cadastro")));
                p.setIdMov(c.getInt(c.getColumnIndex("idMov")));
                p.setIdSol(c.getInt(c.getColumnIndex("idSol")));

                lista.add(p);
            } while (c.moveToNext());
        }

        c.close();

        return lista;
    }

    public static void inserePosicao(Context context, Posicao p) {
        SQLiteDatabase db = getWrite(context);
        db.insert(TABELA, null, setValuesData(p));
        db.close();
    }

    // *********************** CONSULTA *******************************************
    private static Posicao getPosicao(Context context, String where, String group, String order){
        SQLiteDatabase db = getRead(context);
        List<Posicao> lista = getValuesData(db.query(TABELA, COLS, where, null, group, null, order));
        db.close();

        // Only the first row is returned, or null when nothing matched; with no limit passed,
        // every matching row is still read into the list.
        if(lista.size() > 0){
            return lista.get(0);
        } else {
            return null;
        }
    }

    private static List<Posicao> listarPosicao(Context context, String where, String group, String order, String limit){
        SQLiteDatabase db = getRead(context);
        List<Posicao> lista = getValuesData(db.query(TABELA, COLS, where, null, group, null, order, limit));
        db.close();
        return lista;
    }

    // *********************** LISTAR **********************************************
    public static List<Posicao> listaPosicao(Context context){
        return listarPosicao(context, null, null, "dt_cadastro DESC", null);
    }

    public static List<Posicao> listaPosicaoLimite(Context context, int fim){
        // fim becomes the LIMIT text, so fim = 10 returns at most the ten rows that come first in
        // descending dt_cadastro order.
        return listarPosicao(context, null, null, "dt_cadastro DESC", String.valueOf(fim));
    }

    // *********************** DELETAR ********************************************
    private static void deletar(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        db.delete(TABELA, where, null);
        db.close();
    }

    public static void deletaPosicao(Context context) {
        // A null where clause makes delete remove every row of the table.
        deletar(context, null);
    }

    public static void deletaPosicaoById(Context context, Posicao p) {
        // The id is joined into the clause as text, so idPosicao 7 gives "idPosicao = 7" and
        // removes the rows with that id.
        deletar(context, "idPosicao = " + p.getIdPosicao());
    }
}
