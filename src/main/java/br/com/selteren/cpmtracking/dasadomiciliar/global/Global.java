/*
 * Holds app-wide constants: the download file name and folder, point situation and type codes,
 * photo flags and situations, and GPS position source types.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.global;

public class Global {

    public static final String FILE_DOWNLOAD = "file.apk";
    public static final String PATH_DOWNLOAD = "/mnt/sdcard/Download/";

    // situacao ponto
    public static final int ST_PONTO_SEM_ATENDIMENTO = 1;
    public static final int ST_PONTO_EM_ATENDIMENTO = 2;
    public static final int ST_PONTO_FINALIZADO = 5;
    /**
     * Set by SyncSolicitacao when the server answers OK for the point.
     */
    public static final int ST_PONTO_SINCRONIZADO = 100;

    // tipos de pontos
    public static final int TP_PONTO_INICIAL = 1;
    public static final int TP_PONTO_COLETA = 5;
    public static final int TP_PONTO_FINAL = 9;

    // situacao fotos
    public static final int FOTO_DEFAULT = 0;
    public static final int FOTO_CHECK_ITEM = 1;
    /**
     * Shares value 1 with FOTO_CHECK_ITEM, so the field it is stored in must tell which meaning
     * applies.
     */
    public static final int ST_FOTO_EM_ANALISE = 1;
    public static final int ST_FOTO_CONFIRMADA = 2;

    // TIPOS DE POSICAO DE GPS
    public static final int TP_LOCATION_API_GPS     = 1;

    public static final int TP_LOCATION_GET_GPS     = 2;
    public static final int TP_LOCATION_CACHE_GPS   = 3;

}
