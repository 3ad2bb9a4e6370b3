/*
 * Serializable holder for a route record's numeric ids and two text fields.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.rota;

import java.io.Serializable;

public class Rota implements Serializable {

    /**
     * idRota, idMov and idBase start at 0; _id has no initializer, so it also defaults to 0.
     */
    private int _id, idRota = 0, idMov = 0, idBase = 0;
    /**
     * Both strings start empty, and their setters turn null into "", so getIdPontoDasa and getRota
     * never return null.
     */
    private String idPontoDasa = "", rota = "";

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) { this._id = _id; }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public int getIdBase() {
        return idBase;
    }

    public void setIdBase(int idBase) {
        this.idBase = idBase;
    }

    public String getIdPontoDasa() {
        return idPontoDasa;
    }

    public void setIdPontoDasa(String idPontoDasa) {
        this.idPontoDasa = idPontoDasa == null ? "" : idPontoDasa;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(String rota) {
        this.rota = rota == null ? "" : rota;
    }
}
