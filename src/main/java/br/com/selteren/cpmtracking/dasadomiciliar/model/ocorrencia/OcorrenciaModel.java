/*
 * Public operations on the ocorrencia table, each composing a WHERE clause from the _id or tipo
 * column and handing it to OcorrenciaQuery.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OcorrenciaModel extends OcorrenciaQuery {
	public static int count(Context context) {
		// Only positive ids are counted, so the -9999 and -1 ids defined in Ocorrencia are left
		// out.
		return contador(context, ID + " > 0");
	}

	public static void inserir(Context context, Ocorrencia ocorrencia) {
		insert(context, setValuesData(ocorrencia));
	}

	public static void atualizar(Context context, Ocorrencia ocorrencia) {
		update(context, setValuesData(ocorrencia), ID + " = " + ocorrencia.get_id());
	}

	public static List<Ocorrencia> listaOcorrenciasByTipo(Context context, int tipo ) {
		List<Ocorrencia> lista = new ArrayList<>();
		lista.addAll(list(context, TIPO + " = " + tipo, null, null));
		return lista;
	}

	public static Ocorrencia ocorrencia(Context context, int id) {
		return find(context, ID + " = " + id, null, null);
	}

	public static void deletarTodos(Context context) {
		// A null WHERE clause makes SQLiteDatabase.delete remove every row.
		delete(context, null);
	}
}
