/*
 * Defines the foto table: the column name constants shared by FotoQuery and FotoModel, the COLS
 * projection, and the CREATE and DROP statements. It also provides getRead and getWrite, which
 * open a new DataBase each time they are called.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.foto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

public class FotoSQLHelper {
    public static final String TABELA = "foto";
    public static final String ID = "id";
    public static final String ID_MOV = "idMov";
    public static final String ID_SOL = "idSol";
    public static final String PARTE = "parte";
    public static final String PARTES = "partes";
    public static final String TAMANHO = "tamanho";
    public static final String SITUACAO = "situacao";
    public static final String FOTO = "foto";
    public static final String OPERACAO_MOBILE = "operacaoMobile";
    public static final String TIPO_FOTO = "tipoFoto";


    /**
     * Projection used by getFoto and listarFoto; every column that getValuesData reads must appear
     * here.
     */
    public static final String[] COLS = {
            ID,
            ID_MOV,
            ID_SOL,
            PARTE,
            PARTES,
            TAMANHO,
            FOTO,
            OPERACAO_MOBILE,
            SITUACAO,
            TIPO_FOTO
    };

    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * Only id is a key, and AUTOINCREMENT makes SQLite give each new row a larger id without
     * reusing ids of deleted rows. The column order here differs from COLS, which does not matter
     * because rows are read by name.
     */
    public static String create() {
        StringBuilder sql = new StringBuilder();

        sql.append(String.format("CREATE TABLE %s(", TABELA));
        sql.append(String.format("%s integer PRIMARY KEY AUTOINCREMENT, ", ID));
        sql.append(String.format("%s integer, ", ID_MOV));
        sql.append(String.format("%s integer, ", ID_SOL));
        sql.append(String.format("%s integer, ", PARTE));
        sql.append(String.format("%s integer, ", PARTES));
        sql.append(String.format("%s integer, ", TAMANHO));
        sql.append(String.format("%s text, ", FOTO));
        sql.append(String.format("%s integer, ", SITUACAO));
        sql.append(String.format("%s text, ", OPERACAO_MOBILE));
        // The last column has no trailing comma, so the closing parenthesis yields valid SQL.
        sql.append(String.format("%s integer ", TIPO_FOTO));
        sql.append(");");

        return sql.toString();
    }

    public static String drop() {
        return String.format("DROP TABLE IF EXISTS %s;", TABELA);
    }
}
