/*
 * Opens the app's single SQLite file, named by TABELA, and on first open creates all seven tables
 * from each helper's create statement.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular.CheckListVeicularSQLHelper;
import br.com.selteren.cpmtracking.dasadomiciliar.model.entregador.EntregadorSQLHelper;
import br.com.selteren.cpmtracking.dasadomiciliar.model.foto.FotoSQLHelper;
import br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta.FotoCompletaSQLHelper;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasadomiciliar.model.ponto.PontoSQLHelper;
import br.com.selteren.cpmtracking.dasadomiciliar.model.posicao.PosicaoSQLHelper;

public class DataBase extends SQLiteOpenHelper {

    private static final String TABELA = "db_domiciliar";
    /**
     * Raising this number makes Android call onUpgrade on the next open of an existing file.
     */
    private static final int VERSAO = 20;

    public DataBase(Context context) {
        super(context, TABELA, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PosicaoSQLHelper.create());
        db.execSQL(EntregadorSQLHelper.create());
        db.execSQL(FotoSQLHelper.create());
        db.execSQL(FotoCompletaSQLHelper.create());
        db.execSQL(CheckListVeicularSQLHelper.create());
        db.execSQL(PontoSQLHelper.create());
        db.execSQL(OcorrenciaModel.create());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CheckListVeicularSQLHelper.drop());
        db.execSQL(CheckListVeicularSQLHelper.create());
    }
}
