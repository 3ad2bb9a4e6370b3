/*
 * Defines the ocorrencia table and column names used by the query and model classes, opens
 * databases through DataBase, and provides the CREATE and DROP statements.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

public class OcorrenciaSQLHelper {
    public static final String TABELA = "ocorrencia";
    public static final String ID = "_id";
    public static final String OCORRENCIA = "ocorrencia";
    public static final String TIPO = "tipo";

    public static final String[] COLS = new String[]{ ID, TIPO, OCORRENCIA };

    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    public static String create() {
        // The _id column is a plain integer, not a primary key, so two rows may share an id, and
        // an insert keeps whatever id the object holds.
        return "CREATE TABLE " + TABELA + "(" +
                ID + " integer," +
                TIPO + " integer," +
                OCORRENCIA + " text" +
                ");";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA + ";";
    }
}
