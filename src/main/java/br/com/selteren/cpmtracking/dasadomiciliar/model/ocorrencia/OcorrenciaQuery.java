/*
 * Data access for the ocorrencia table: Ocorrencia objects become ContentValues, and cursor rows
 * become objects again. The count, insert, update, select and delete methods each open their own
 * database, do one operation and close it. WHERE clauses are taken as finished SQL text.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OcorrenciaQuery extends OcorrenciaSQLHelper {
	protected static ContentValues setValuesData(Ocorrencia ocorrencia) {
		ContentValues values = new ContentValues();
		values.put(ID, ocorrencia.get_id());
		values.put(OCORRENCIA, ocorrencia.getOcorrencia());
		values.put(TIPO, ocorrencia.getTipo());
		return values;
	}

	/**
	 * Columns are looked up by name, so the order in COLS does not matter, and setOcorrencia turns
	 * a null text column into an empty string. The cursor is closed before the list is returned.
	 */
	protected static List<Ocorrencia> getValuesData(Cursor cursor) {
		List<Ocorrencia> lista = new ArrayList<Ocorrencia>();
		if (cursor.moveToFirst()) {
			do {
				Ocorrencia ocorrencia = new Ocorrencia();
				ocorrencia.set_id(cursor.getInt(cursor.getColumnIndex(ID)));
				ocorrencia.setOcorrencia(cursor.getString(cursor.getColumnIndex(OCORRENCIA)));
				ocorrencia.setTipo(cursor.getInt(cursor.getColumnIndex(TIPO)));
				lista.add(ocorrencia);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return lista;
	}

	protected static int contador(Context context, String where) {
		SQLiteDatabase db = getRead(context);
		int quant = 0;
		try {
			// count(_id) skips rows whose _id is NULL, and a failing query is logged and gives 0.
			String query = "SELECT count(" + ID + ") FROM " + TABELA + " WHERE " + where;
			quant = (int) DatabaseUtils.longForQuery(db, query, null);
			db.close();
			return quant;
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			return 0;
		}
	}

	protected static long insert(Context context, ContentValues values) {
		SQLiteDatabase db = getWrite(context);
		long id = db.insert(TABELA, null, values);
		db.close();
		return id;
	}

	protected static void update(Context context, ContentValues values, String where) {
		SQLiteDatabase db = getWrite(context);
		// The count of changed rows is thrown away, so updating an id that is not stored does
		// nothing and reports nothing.
		db.update(TABELA, values, where, null);
		db.close();
	}

	protected static Ocorrencia find(Context context, String where, String groupBy, String orderBy) {
		SQLiteDatabase db = getRead(context);
		Cursor c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);
		List<Ocorrencia> registros = getValuesData(c);
		db.close();
		// The first matching row is returned, or null when there is none.
		return registros.size() > 0 ? registros.get(0) : null;
	}

	protected static List<Ocorrencia> list(Context context, String where, String groupBy, String orderBy) {
		SQLiteDatabase db = getRead(context);
		Cursor c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);
		List<Ocorrencia> lista = getValuesData(c);
		db.close();
		return lista;
	}

	protected static void delete(Context context, String where) {
		SQLiteDatabase db = getWrite(context);
		db.delete(TABELA, where, null);
		db.close();
	}
}
