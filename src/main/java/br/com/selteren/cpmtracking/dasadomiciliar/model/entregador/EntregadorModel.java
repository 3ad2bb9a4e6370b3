/*
 * Public entry points for the entregadores table. Each method turns its arguments into a where
 * clause or ContentValues and passes them to the inherited EntregadorQuery helpers, which open and
 * close the database on every call.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.entregador;

import android.content.Context;

import java.util.List;

public class EntregadorModel extends EntregadorQuery {
    public static long inserir(Context context, Entregador dadosEntregador) {
        return insert(context, setValuesData(dadosEntregador));
    }

    public static long atualizar(Context context, Entregador dadosEntregador) {
        // Returns the number of rows changed; every row whose _id matches gets the new values.
        return update(context, setValuesData(dadosEntregador), "_id = " + dadosEntregador.get_id());
    }

    public static List<Entregador> getAll(Context context) {
        return listarEntregadores(context, null, null, null);
    }

    public static Entregador getEntregador(Context context){
        // No filter and no order are given, so SQLite decides which row comes first; returns null
        // when the table is empty.
        return getEntregador(context, null, null, null);
    }

    public static Entregador getEntregadorBySenha(Context context, String senha){
        // single quotes doubled so the value stays inside the SQL literal
        return getEntregador(context, String.format("%s = '%s'", "senha", String.valueOf(senha).replace("'", "''")), null, null);
    }

    public static Entregador getEntregadorById(Context context, int id) {
        return getEntregador(context, "_id = " + id, null, null);
    }

    public static void deletarTodos(Context context) {
        deletar(context, null);
    }
}
