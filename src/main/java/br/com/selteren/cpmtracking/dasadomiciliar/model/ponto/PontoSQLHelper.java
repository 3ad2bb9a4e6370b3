/*
 * Defines the stop table's name, its 28 column names and the COLS projection, which PontoQuery and
 * PontoModel use to build every statement. getRead and getWrite build a new DataBase helper on
 * each call and return its database, and the caller closes it. create builds the CREATE TABLE text
 * from the same constants, and drop builds the matching DROP. As a result the schema, the
 * projection and the Ponto mapping all depend on these names staying consistent.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ponto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasadomiciliar.model.DataBase;

public class PontoSQLHelper {

  /**
   * Used as the target of every insert, update, query and delete in PontoQuery.
   */
  public static final String TABELA = "ponto";

  public static final String ID_MOV = "idMov";
  /**
   * The only column with a constraint (NOT NULL UNIQUE). It is the key for update and find by
   * stop.
   */
  public static final String ID_SOL = "idSol";
  public static final String ID_ROTA = "idRota";
  public static final String ID_PONTO = "idPonto";
  public static final String ID_BASE = "idBase";
  public static final String SEQUENCIA_PREV = "sequenciaPrev";
  public static final String TIPO_PONTO = "tipoPonto";
  public static final String PONTO = "ponto";
  public static final String ENDERECO = "endereco";
  public static final String COMPLEMENTO = "complemento";
  public static final String BAIRRO = "bairro";
  public static final String CIDADE = "cidade";
  public static final String ESTADO = "estado";
  public static final String HR_INI_PREV = "hrIniPrev";
  public static final String DT_INI_PREV = "dtIniPrev";
  public static final String PROCESSO = "processo";
  public static final String SITUACAO = "situacao";
  /**
   * The constant name differs from its value. getUltimoPontoAtendido also writes "ordemExecucao"
   * literally in raw SQL, so renaming the column means changing both places.
   */
  public static final String ORDER_EXECUCAO = "ordemExecucao";
  public static final String HR_CHEGADA = "hrChegada";
  public static final String HR_INI_ATENDIMENTO = "hrIniAtendimento";
  public static final String HR_FIM = "hrFim";
  public static final String LAT_INI = "latIni";
  public static final String LON_INI = "lonIni";
  public static final String LAT_FIM = "latFim";
  public static final String LON_FIM = "lonFim";
  public static final String ID_OCORR = "idOcorrencia";
  public static final String OCORR = "ocorrencia";
  public static final String ODO_FINAL = "odometroFinal";

  /**
   * getValuesData reads columns by name, so the order here does not matter, but every column it
   * reads must be listed. Adding a column means updating this array, create, getValuesData,
   * setValuesData and Ponto together.
   */
  public static final String[] COLS = {
      ID_MOV, ID_SOL, ID_ROTA, ID_PONTO, ID_BASE, SEQUENCIA_PREV, TIPO_PONTO,
      PONTO, ENDERECO, COMPLEMENTO, BAIRRO, CIDADE, ESTADO, HR_INI_PREV, DT_INI_PREV, PROCESSO,
      SITUACAO, ORDER_EXECUCAO, HR_CHEGADA, HR_INI_ATENDIMENTO, HR_FIM, LAT_INI, LON_INI, LAT_FIM,
      LON_FIM, ID_OCORR, OCORR, ODO_FINAL,
  };

  protected static SQLiteDatabase getWrite(Context context) {
    // A new DataBase object for each call. The returned database is closed by the helper that
    // asked for it.
    return new DataBase(context).getWritableDatabase();
  }

  protected static SQLiteDatabase getRead(Context context) {
    return new DataBase(context).getReadableDatabase();
  }

  public static String create(){

    // Builds the DDL from the column constants, so column names in the schema always match those
    // used in queries.
    final StringBuilder CREATE = new StringBuilder();

    CREATE.append("CREATE TABLE " + TABELA + "(");
    CREATE.append(ID_MOV + " integer, ");
    // UNIQUE makes a second insert with the same idSol fail instead of adding a duplicate row. No
    // primary key is declared, so SQLite's implicit rowid remains the row identity.
    CREATE.append(ID_SOL + " integer NOT NULL UNIQUE, ");
    CREATE.append(ID_ROTA + " integer, ");
    CREATE.append(ID_PONTO + " integer, ");
    CREATE.append(ID_BASE + " integer, ");
    CREATE.append(SEQUENCIA_PREV + " integer, ");
    CREATE.append(TIPO_PONTO + " integer, ");
    CREATE.append(PONTO + " text, ");
    CREATE.append(ENDERECO + " text, ");
    CREATE.append(COMPLEMENTO + " text, ");
    CREATE.append(BAIRRO + " text, ");
    CREATE.append(CIDADE + " text, ");
    CREATE.append(ESTADO + " text, ");
    CREATE.append(HR_INI_PREV + " text, ");
    CREATE.append(DT_INI_PREV + " text, ");
    CREATE.append(PROCESSO + " text, ");
    CREATE.append(SITUACAO + " integer, ");
    CREATE.append(ORDER_EXECUCAO + " integer, ");
    CREATE.append(HR_CHEGADA + " text, ");
    CREATE.append(HR_INI_ATENDIMENTO + " text, ");
    CREATE.append(HR_FIM + " text, ");
    CREATE.append(LAT_INI + " text, ");
    CREATE.append(LON_INI + " text, ");
    CREATE.append(LAT_FIM + " text, ");
    CREATE.append(LON_FIM + " text, ");
    CREATE.append(ID_OCORR + " integer, ");
    CREATE.append(OCORR + " text, ");
    // The last column has no trailing comma because the closing parenthesis follows directly.
    CREATE.append(ODO_FINAL + " text ");

    CREATE.append(");");

    return CREATE.toString();
  }

  public static String drop(){
    // IF EXISTS lets this run without error when the table has not been created yet.
    return "DROP TABLE IF EXISTS " + TABELA + ";";
  }

}
