package br.com.selteren.cpmtracking.dasadomiciliar.model.entregador;

public class EntregadorSQLHelper {
    public static final String TABELA = "entregadores";

    public static String[] arrCols() {
        return new String[]{"_id", "idExp", "senha", "nome", "aplicativo"};
    }

    /**
     * _id has no PRIMARY KEY or UNIQUE constraint, so inserting the same _id twice gives two rows.
     */
    public static String create() {
        StringBuilder hql = new StringBuilder();

        // The column order here differs from arrCols(). Rows are read by column name, not by
        // position, so this causes no mix-up.
        hql.append(String.format("CREATE TABLE %s(", TABELA));
        hql.append("_id integer,");
        hql.append("idExp integer,");
        hql.append("senha text,");
        hql.append("aplicativo text,");
        hql.append("nome text");
        hql.append(");");

        return hql.toString();
    }

    public static String drop() {
        return String.format("DROP TABLE IF EXISTS %s", TABELA);
    }
}
