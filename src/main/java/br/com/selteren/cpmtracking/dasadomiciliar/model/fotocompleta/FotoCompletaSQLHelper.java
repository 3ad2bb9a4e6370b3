/*
 * Holds the foto_completa table and column names used by the query and model classes, opens
 * databases through DataBase, and supplies the CREATE and DROP statements.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

public class FotoCompletaSQLHelper {
	public static final String TABELA = "foto_completa";
	public static final String ID_MOV = "idMov";
	public static final String TIPO_FOTO = "tipoFoto";
	public static final String FOTO = "foto";
	public static final String OPERACAO_MOBILE = "operacaoMobile";
	public static final String[] COLS = new String[]{ID_MOV, TIPO_FOTO, FOTO, OPERACAO_MOBILE};

	protected static SQLiteDatabase getWrite(Context context) {
		// Each call builds a new DataBase helper, and the shown callers close the database they
		// get back.
		return new DataBase(context).getWritableDatabase();
	}

	protected static SQLiteDatabase getRead(Context context) {
		return new DataBase(context).getReadableDatabase();
	}

	public static String create() {
		// There is no primary key or constraint, so identical rows can coexist.
		return "CREATE TABLE " + TABELA + "(" +
			ID_MOV + " integer, " +
			TIPO_FOTO + " integer, " +
			FOTO + " text, " +
			OPERACAO_MOBILE + " text " +
			");";
	}

	public static String drop() {
		return "DROP TABLE IF EXISTS " + TABELA + ";";
	}
}
