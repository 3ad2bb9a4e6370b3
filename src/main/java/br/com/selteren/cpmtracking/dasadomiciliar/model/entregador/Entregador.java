package br.com.selteren.cpmtracking.dasadomiciliar.model.entregador;

import java.io.Serializable;

/**
 * Serializable, so instances can be passed in an Intent or Bundle.
 */
public class Entregador implements Serializable {

    private int _id, idExp = 0;
    private String senha = "", nome = "", aplicativo = "";

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) { this._id = _id; }

    public int getIdExp() {
        return idExp;
    }

    public void setIdExp(int idExp) {
        this.idExp = idExp;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        // Null is stored as an empty string, so getSenha never returns null.
        this.senha = senha == null ? "" : senha;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome == null ? "" : nome;
    }

    public String getAplicativo() {
        return aplicativo;
    }

    public void setAplicativo(String aplicativo) {
        this.aplicativo = aplicativo == null ? "" : aplicativo;
    }
}
