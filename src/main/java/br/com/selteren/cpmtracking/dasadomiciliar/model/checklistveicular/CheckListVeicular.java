/*
 * Serializable record of one vehicle check-list answer, mapped to a row of the checkListVeicular
 * table by CheckListVeicularQuery. Text fields start as empty strings, and most setters turn null
 * into an empty string, which lets queries match unanswered fields with = ''.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.checklistveicular;

import java.io.Serializable;

public class CheckListVeicular implements Serializable {

    /**
     * Codes stored in resposta; a new item starts as RESPOSTA_NAO.
     */
    public static int RESPOSTA_NAO = 0;
    public static int RESPOSTA_SIM = 1;

    /**
     * Codes stored in situacao; CheckListVeicularModel.countFinalizado looks for ST_FINALIZADA.
     */
    public static int ST_INICIAL = 0;
    public static int ST_FINALIZADA = 100;

    /**
     * Stays 0 until set; together with idMov it forms the stored unique key.
     */
    private long id;
    private int idMov;
    private int resposta;
    private int situacao;
    /**
     * Filled from the row when loaded; on save the key is rebuilt from id and idMov rather than
     * taken from this field.
     */
    private String chave;
    private String item;
    private String observacao;
    private String dtInicio;
    private String dtResposta;
    private String operacaoMobile;
    private String latResposta;
    private String lonResposta;

    /**
     * Starts as an unanswered, initial item of movement 0, with every text field empty rather than
     * null.
     */
    public CheckListVeicular(){
        this.idMov = 0;
        this.resposta = RESPOSTA_NAO;
        this.situacao = ST_INICIAL;
        this.chave = "";
        this.item = "";
        this.observacao = "";
        this.dtInicio = "";
        this.dtResposta = "";
        this.operacaoMobile = "";
        this.latResposta = "";
        this.lonResposta = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public int getResposta() {
        return resposta;
    }

    public void setResposta(int resposta) {
        this.resposta = resposta;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        // Null, as Cursor.getString returns for a NULL column, becomes an empty string.
        this.item = item==null ? "" : item;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao==null ? "" : observacao;
    }

    public String getDtResposta() {
        return dtResposta;
    }

    public void setDtResposta(String dtResposta) {
        this.dtResposta = dtResposta==null ? "" : dtResposta;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile==null ? "" : operacaoMobile;
    }

    public String getLatResposta() {
        return latResposta;
    }

    public void setLatResposta(String latResposta) {
        this.latResposta = latResposta==null ? "" : latResposta;
    }

    public String getLonResposta() {
        return lonResposta;
    }

    public void setLonResposta(String lonResposta) {
        this.lonResposta = lonResposta==null ? "" : lonResposta;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave==null ? "" : chave;
    }

    public String getDtInicio() {
        return dtInicio;
    }

    public void setDtInicio(String dtInicio) {
        this.dtInicio = dtInicio;
    }
}
