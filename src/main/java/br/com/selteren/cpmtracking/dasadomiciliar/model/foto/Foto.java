/*
 * Holds one foto row in memory; each field mirrors a column that FotoQuery reads and writes, and
 * Serializable lets instances go through Java serialization. Numeric fields start at 0 and text
 * fields at "". Because the string setters turn null into "", getFoto and getOperacaoMobile cannot
 * return null through them.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.foto;

import br.com.selteren.cpmtracking.dasadomiciliar.utils.Utils;

import java.io.Serializable;

public class Foto implements Serializable {
    /**
     * Stays 0 until set; FotoQuery.setValuesData does not write it, so the database assigns it on
     * insert.
     */
    private long id;
    private int idMov = 0;
    private int idSol = 0;
    private int parte = 0;
    private int partes = 0;
    private int tamanho = 0;
    private String foto = "";
    private String operacaoMobile = "";
    private int situacao = 0;
    private int tipoFoto = 0;

    /**
     * Builds "<Utils.getDataHoraAtual()>_<idCheckItem>_1_<idCheckItemFoto>", with the middle 1
     * fixed; for idCheckItem 7 and idCheckItemFoto 42 the result ends in "_7_1_42".
     */
    public static String opeMobileCheckItem(int idCheckItem, long idCheckItemFoto) {
        return String.format("%s_%s_%s_%s", Utils.getDataHoraAtual(), idCheckItem, 1, idCheckItemFoto);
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

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getParte() {
        return parte;
    }

    public void setParte(int parte) {
        this.parte = parte;
    }

    public int getPartes() {
        return partes;
    }

    public void setPartes(int partes) {
        this.partes = partes;
    }

    public int getTamanho() {
        return tamanho;
    }

    public void setTamanho(int tamanho) {
        this.tamanho = tamanho;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = (foto == null) ? "" : foto;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = (operacaoMobile == null) ? "" : operacaoMobile;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public int getTipoFoto() {
        return tipoFoto;
    }

    public void setTipoFoto(int tipoFoto) {
        this.tipoFoto = tipoFoto;
    }
}
