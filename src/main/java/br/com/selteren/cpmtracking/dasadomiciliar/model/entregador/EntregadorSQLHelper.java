/*
 * Supplies the CREATE and DROP statements and the column list for the entregadores table; all five
 * columns are plain typed, with no key or constraints.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.entregador;

public class EntregadorSQLHelper {
    public static final String TABELA = "entregadores";

    public static String[] arrCols() {
        return new String[]{"_id", "idExp", "senha", "nome", "aplicativo"};
    }

    public static String create() {
        StringBuilder sql = new StringBuilder();

        sql.append(String.format("CREATE TABLE %s(", TABELA));
        sql.append("_id integer,");
        sql.append("idExp integer,");
        sql.append("senha text,");
        sql.append("aplicativo text,");
        sql.append("nome text");
        sql.append(");");

        return sql.toString();
    }

    public static String drop() {
        // IF EXISTS makes the drop do nothing when the table is absent.
        return String.format("DROP TABLE IF EXISTS %s", TABELA);
    }
}
