/*
 * Public operations on the photo table, each building a WHERE clause and handing it to an
 * inherited query helper that opens and closes its own database.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta;

import android.content.Context;
import android.database.DatabaseUtils;

public class FotoCompletaModel extends FotoCompletaQuery {
	public static void inserir(Context context, FotoCompleta fotoCompleta) {
		insert(context, setValuesData(fotoCompleta));
	}

	public static FotoCompleta getByOperacaoMobile(Context context, String operacaoMobile) {
		// String.valueOf turns a null key into the text null, and sqlEscapeString quotes the key,
		// so ab'c becomes 'ab''c'.
		return getFoto(context, OPERACAO_MOBILE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(operacaoMobile)), null, null);
	}

	public static void deletarByOperacaoMobile(Context context, String operacaoMobile) {
		deletar(context, OPERACAO_MOBILE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(operacaoMobile)));
	}

	public static void deletarByIdMovAndTipoFoto(Context context, int idMov, int tipoFoto) {
		// Integers need no quoting: idMov 12 with tipoFoto 3 gives idMov = 12 AND tipoFoto = 3,
		// and every matching row is removed.
		deletar(context, String.format("%s = %s AND %s = %s", ID_MOV, idMov, TIPO_FOTO, tipoFoto));
	}
}
