/*
 * Serializable value object for one row of the foto_completa table: two integers, idMov and
 * tipoFoto, and two strings, foto and operacaoMobile. Fields start at 0 and empty strings, and
 * setters store what they are given, null included.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.fotocompleta;

import java.io.Serializable;

public class FotoCompleta implements Serializable {
	private int idMov = 0;
	private int tipoFoto = 0;
	private String foto = "";
	private String operacaoMobile = "";

	public int getIdMov() {
		return idMov;
	}

	public void setIdMov(int idMov) {
		this.idMov = idMov;
	}

	public int getTipoFoto() {
		return tipoFoto;
	}

	public void setTipoFoto(int tipoFoto) {
		this.tipoFoto = tipoFoto;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getOperacaoMobile() {
		return operacaoMobile;
	}

	public void setOperacaoMobile(String operacaoMobile) {
		this.operacaoMobile = operacaoMobile;
	}
}
