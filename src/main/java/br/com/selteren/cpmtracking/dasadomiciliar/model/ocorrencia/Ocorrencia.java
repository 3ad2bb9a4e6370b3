package br.com.selteren.cpmtracking.dasadomiciliar.model.ocorrencia;

public class Ocorrencia {
	/**
	 * Negative ids lie outside the "_id > 0" filter that OcorrenciaModel.count uses, so this
	 * marker and the id -1 are never counted.
	 */
	public static final int ID_SEM_OCORRENCIA = -9999; //valor que vamos usar caso o celular não possua ocorrências.
	public static final int ID_OCORR_PONTO_ATENDIDO = -1; //id da ocorrência "PONTO ATENDIDO"
	public static final int TP_GERAL = 0;
	public static final int TP_DOMICILIAR = 7;

	private int _id;
	private String ocorrencia = "";
	private int tipo;

	public Ocorrencia() {
	}

	public Ocorrencia(int _id, String ocorrencia, int tipo) {
		set_id(_id);
		setOcorrencia(ocorrencia);
		setTipo(tipo);
	}

	/**
	 * Returns a new object on every call, with tipo TP_GERAL.
	 */
	public static Ocorrencia getOcorrenciaDefault () {
		return new Ocorrencia(ID_SEM_OCORRENCIA, "CELULAR NÃO POSSUI OCORRÊNCIA", TP_GERAL); //cria um objeto indicativo que o celular não está associado à nenhuma ocorrência.
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getOcorrencia() {
		return ocorrencia;
	}

	public void setOcorrencia(String ocorrencia) {
		// Null is stored as "", so getOcorrencia never returns null.
		this.ocorrencia = ocorrencia == null ? "" : ocorrencia;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
}
