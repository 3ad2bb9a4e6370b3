/*
 * Data access for the foto_completa table: FotoCompleta objects become ContentValues, and cursor
 * rows become objects again. The count, insert, update, select and delete methods each open a new
 * database, run one statement and close it, so calls share no connection. WHERE clauses arrive as
 * finished SQL text with no bound arguments.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FotoCompletaQuery extends FotoCompletaSQLHelper {
	/**
	 * The keys are the column-name constants, so the map lines up with the table that create()
	 * builds.
	 */
	protected static ContentValues setValuesData(FotoCompleta fotoCompleta) {
		ContentValues values = new ContentValues();
		values.put(ID_MOV, fotoCompleta.getIdMov());
		values.put(TIPO_FOTO, fotoCompleta.getTipoFoto());
		values.put(FOTO, fotoCompleta.getFoto());
		values.put(OPERACAO_MOBILE, fotoCompleta.getOperacaoMobile());
		return values;
	}

	/**
	 * Columns are looked up by name, so projection order does not matter. An empty cursor gives an
	 * empty list, and the cursor is closed before the list is returned.
	 */
	protected static List<FotoCompleta> getValuesData(Cursor cursor) {
		List<FotoCompleta> lista = new ArrayList<FotoCompleta>();
		if (cursor.moveToFirst()) {
			do {
				FotoCompleta fotoCompleta = new FotoCompleta();
				fotoCompleta.setIdMov(cursor.getInt(cursor.getColumnIndex(ID_MOV)));
				fotoCompleta.setTipoFoto(cursor.getInt(cursor.getColumnIndex(TIPO_FOTO)));
				fotoCompleta.setOperacaoMobile(cursor.getString(cursor.getColumnIndex(OPERACAO_MOBILE)));
				fotoCompleta.setFoto(cursor.getString(cursor.getColumnIndex(FOTO)));
				lista.add(fotoCompleta);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lista;
	}

	protected static int contador(Context context, String where, String groupBy) {
		SQLiteDatabase db = getRead(context);
		int count = 0;
		// With GROUP BY the cursor holds one row per group, so getCount gives the number of
		// groups. For example, grouping on tipoFoto over the types 1, 1 and 2 gives 2.
		if (groupBy != null) { //quando passa a cláusula "GROUP BY", é usado o "query passando as colunas como no SQL puro
			Cursor c = db.query(TABELA, new String[]{"COUNT(*) AS total"}, where, null, groupBy, null, null);
			if (c.moveToFirst()) {
				count = c.getCount();
			}
			c.close();
			db.close();
		} else {
			try {
				String query = "SELECT COUNT(*) AS total FROM " + TABELA + " WHERE " + where;
				// Any failure, such as invalid SQL in where, is logged and reported as 0.
				count = (int) DatabaseUtils.longForQuery(db, query, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
				db.close();
				return 0;
			}
		}
		return count;
	}

	protected static long insert(Context context, ContentValues values) {
		SQLiteDatabase db = getWrite(context);
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		long id = db.insert(TABELA, null, values);
		db.close();
		return id;
	}

	protected static long update(Context context, ContentValues values, String where) {
		SQLiteDatabase db = getWrite(context);
		long linhas = db.update(TABELA, values, where, null);
		db.close();
		return linhas;
	}

	protected static FotoCompleta getFoto(Context context, String where, String groupBy, String orderBy) {
		SQLiteDatabase db = getRead(context);
		Cursor c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);
		List<FotoCompleta> registros = getValuesData(c);
		db.close();
		// The first row read is returned, or null when nothing matches.
		return registros.size() > 0 ? registros.get(0) : null;
	}

	protected static List<FotoCompleta> listarFotos(Context context, String where, String groupBy, String orderBy) {
		SQLiteDatabase db = getRead(context);
		Cursor c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);
		List<FotoCompleta> lista = getValuesData(c);
		db.close();
		return lista;
	}

	protected static void deletar(Context context, String where) {
		SQLiteDatabase db = getWrite(context);
		db.delete(TABELA, where, null);
		db.close();
	}
}
