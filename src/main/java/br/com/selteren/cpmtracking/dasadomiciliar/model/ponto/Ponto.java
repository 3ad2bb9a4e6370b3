/*
 * Holds one stop (ponto) of a movement as a serializable value object with no database logic. It
 * carries ids, address fields, planned date and time, status, execution order, actual times, start
 * and end coordinates, an occurrence and a final odometer reading. String fields start as "" and
 * every String setter turns null into "", so a String getter never returns null. Times, dates,
 * coordinates and the odometer are kept as plain text and are never parsed or checked. Only
 * isPontoFinal, semAtendimento and emAtendimento interpret the stored values, and they do it by
 * comparing with Global constants.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.model.ponto;

import br.com.selteren.cpmtracking.dasadomiciliar.global.Global;

import java.io.Serializable;

public class Ponto implements Serializable {

  private int idMov = 0;
  /**
   * Key used by PontoModel.atualiza, atualizaHrIniatendimento and getPontoByIdSol, and declared
   * NOT NULL UNIQUE in the table, so two stops must not share it.
   */
  private int idSol = 0;
  private int idRota = 0;
  private int idPonto = 0;
  private int idBase = 0;
  private int sequenciaPrev = 0;
  /**
   * Compared against Global.TP_PONTO_FINAL in isPontoFinal. Any other value, including the default
   * 0, counts as a non-final stop.
   */
  private int tipoPonto = 0;
  /**
   * Every text field starts as "" rather than null, so a freshly built Ponto can go through
   * setValuesData without writing NULLs.
   */
  private String ponto = "";
  private String endereco = "";
  private String complemento = "";
  private String bairro = "";
  private String cidade = "";
  private String estado = "";
  private String hrIniPrev = "";
  private String dtIniPrev = "";
  private String processo = "";
  /**
   * Status code. It stays 0 until set, and setSituacao accepts any int without checking it against
   * the Global status constants.
   */
  private int situacao = 0;
  /**
   * PontoModel.getUltimoPontoAtendido reads the largest stored value of this column per movement.
   */
  private int ordemExecucao = 0;
  /**
   * Actual arrival, service start and end times, stored as given with no format enforced.
   */
  private String hrChegada = "";
  private String hrIniAtendimento = "";
  private String hrFim = "";
  /**
   * Coordinates are strings, so no numeric range is checked here.
   */
  private String latIni = "";
  private String lonIni = "";
  private String latFim = "";
  private String lonFim = "";
  private int idOcorrencia = 0;
  private String ocorrencia = "";
  private String odometroFinal = "";

  public boolean isPontoFinal() {
    // Exact equality with one constant, so an unknown tipoPonto is treated as not final.
    return tipoPonto == Global.TP_PONTO_FINAL;
  }

  public boolean semAtendimento() {
    // Exact equality only. A stop in any other state, for example finalized or synchronized, makes
    // both this and emAtendimento return false.
    return situacao == Global.ST_PONTO_SEM_ATENDIMENTO;
  }

  public boolean emAtendimento() {
    return situacao == Global.ST_PONTO_EM_ATENDIMENTO;
  }

  /* Getter and Setter */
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

  public int getIdRota() {
    return idRota;
  }

  public void setIdRota(int idRota) {
    this.idRota = idRota;
  }

  public int getIdPonto() {
    return idPonto;
  }

  public void setIdPonto(int idPonto) {
    this.idPonto = idPonto;
  }

  public int getIdBase() {
    return idBase;
  }

  public void setIdBase(int idBase) {
    this.idBase = idBase;
  }

  public int getSequenciaPrev() {
    return sequenciaPrev;
  }

  public void setSequenciaPrev(int sequenciaPrev) {
    this.sequenciaPrev = sequenciaPrev;
  }

  public int getTipoPonto() {
    return tipoPonto;
  }

  public void setTipoPonto(int tipoPonto) {
    this.tipoPonto = tipoPonto;
  }

  public String getPonto() {
    return ponto;
  }

  public void setPonto(String ponto) {
    // Null-to-empty pattern used by every String setter. It also turns SQL NULL text read by
    // PontoQuery.getValuesData into "".
    this.ponto = ponto != null ? ponto : "";
  }

  public String getEndereco() {
    return endereco;
  }

  public void setEndereco(String endereco) {
    this.endereco = endereco != null ? endereco : "";
  }

  public String getComplemento() {
    return complemento;
  }

  public void setComplemento(String complemento) {
    this.complemento = complemento != null ? complemento : "";
  }

  public String getBairro() {
    return bairro;
  }

  public void setBairro(String bairro) {
    this.bairro = bairro != null ? bairro : "";
  }

  public String getCidade() {
    return cidade;
  }

  public void setCidade(String cidade) {
    this.cidade = cidade != null ? cidade : "";
  }

  public String getEstado() {
    return estado;
  }

  public void setEstado(String estado) {
    this.estado = estado != null ? estado : "";
  }

  public String getHrIniPrev() {
    return hrIniPrev;
  }

  public void setHrIniPrev(String hrIniPrev) {
    this.hrIniPrev = hrIniPrev != null ? hrIniPrev : "";
  }

  public String getDtIniPrev() {
    return dtIniPrev;
  }

  public void setDtIniPrev(String dtIniPrev) {
    this.dtIniPrev = dtIniPrev != null ? dtIniPrev : "";
  }

  public String getProcesso() {
    return processo;
  }

  public void setProcesso(String processo) {
    this.processo = processo != null ? processo : "";
  }

  public int getSituacao() {
    return situacao;
  }

  public void setSituacao(int situacao) {
    // No validation: the value is stored and later written verbatim by setValuesData.
    this.situacao = situacao;
  }

  public int getOrdemExecucao() {
    return ordemExecucao;
  }

  public void setOrdemExecucao(int ordemExecucao) {
    this.ordemExecucao = ordemExecucao;
  }

  public String getHrChegada() {
    return hrChegada;
  }

  public void setHrChegada(String hrChegada) {
    this.hrChegada = hrChegada != null ? hrChegada : "";
  }

  public String getHrIniAtendimento() {
    return hrIniAtendimento;
  }

  public void setHrIniAtendimento(String hrIniAtendimento) {
    this.hrIniAtendimento = hrIniAtendimento != null ? hrIniAtendimento : "";
  }

  public String getHrFim() {
    return hrFim;
  }

  public void setHrFim(String hrFim) {
    this.hrFim = hrFim != null ? hrFim : "";
  }

  public String getLatIni() {
    return latIni;
  }

  public void setLatIni(String latIni) {
    this.latIni = latIni != null ? latIni : "";
  }

  public String getLonIni() {
    return lonIni;
  }

  public void setLonIni(String lonIni) {
    this.lonIni = lonIni != null ? lonIni : "";
  }

  public String getLatFim() {
    return latFim;
  }

  public void setLatFim(String latFim) {
    this.latFim = latFim != null ? latFim : "";
  }

  public String getLonFim() {
    return lonFim;
  }

  public void setLonFim(String lonFim) {
    this.lonFim = lonFim != null ? lonFim : "";
  }

  public int getIdOcorrencia() {
    return idOcorrencia;
  }

  public void setIdOcorrencia(int idOcorrencia) {
    this.idOcorrencia = idOcorrencia;
  }

  public String getOcorrencia() {
    return ocorrencia;
  }

  public void setOcorrencia(String ocorrencia) {
    this.ocorrencia = ocorrencia != null ? ocorrencia : "";
  }

  public String getOdometroFinal() {
    return odometroFinal;
  }

  public void setOdometroFinal(String odometroFinal) {
    this.odometroFinal = odometroFinal != null ? odometroFinal : "";
  }
}
