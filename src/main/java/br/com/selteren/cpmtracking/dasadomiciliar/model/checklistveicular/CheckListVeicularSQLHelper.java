/*
 * Defines the checkListVeicular table: its name, column names, the column list used by queries,
 * its create and drop statements, and helpers that open the app database for reading or writing.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

public class CheckListVeicularSQLHelper {

    public static final String TABELA = "checkListVeicular";
    public static final String ID = "id";
    public static final String ID_MOV = "idMov";
    public static final String CHAVE = "chaveUnica";
    public static final String RESPOSTA = "resposta";
    public static final String SITUACAO = "situacao";
    public static final String ITEM = "item";
    public static final String OBSERVACAO = "observacao";
    public static final String DT_INICIO = "dtInicio";
    public static final String DT_RESPOSTA = "dtResposta";
    public static final String OPERACAO_MOBILE = "operacaoMobile";
    public static final String LAT_RESPOSTA = "latResposta";
    public static final String LON_RESPOSTA = "lonResposta";
    /**
     * Sets the projection of every find and list query; getValuesData reads columns by name, so
     * reordering here does not break parsing.
     */
    public static final String[] COLS = {ID,
            ID_MOV,
            CHAVE,
            RESPOSTA,
            SITUACAO,
            ITEM,
            OBSERVACAO,
            DT_INICIO,
            DT_RESPOSTA,
            OPERACAO_MOBILE,
            LAT_RESPOSTA,
            LON_RESPOSTA};

    /**
     * Each call builds a new DataBase helper and opens it; callers close the returned database
     * when done.
     */
    protected static SQLiteDatabase getWrite (Context context)
    {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead (Context context)
    {
        return new DataBase(context).getReadableDatabase();
    }

    public static String create() {
        // chaveUnica is NOT NULL UNIQUE, so a second row with the same id and idMov pair is
        // rejected on insert; id itself carries no primary key or uniqueness.
        return "CREATE TABLE " + TABELA + "(" +
                ID + " integer," +
                ID_MOV + " integer," +
                CHAVE + " text NOT NULL UNIQUE," +
                RESPOSTA + " integer," +
                SITUACAO + " situacao, " +
                ITEM + " text, " +
                OBSERVACAO + " text, " +
                DT_INICIO + " text, " +
                DT_RESPOSTA + " text, " +
                OPERACAO_MOBILE + " text, " +
                LAT_RESPOSTA + " text, " +
                LON_RESPOSTA + " text" +
                ");";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
