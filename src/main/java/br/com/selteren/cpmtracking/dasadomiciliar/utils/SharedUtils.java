/*
 * Wraps one private SharedPreferences file, named by a string resource, that holds the phone
 * registration, the courier, the last cached GPS fix, the current route and per-type retry
 * counters. Every writer puts its values on one shared Editor and calls commit, which writes
 * synchronously before returning. Readers return fixed defaults when a key was never written: 0,
 * "", false, or "0" for the starting odometer. iniciarRota and finalizarRota bracket a route, and
 * both clear the vehicle checklist flag.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.selteren.cpmtracking.dasadomiciliar.R;

public class SharedUtils {

    private SharedPreferences sp;
    /**
     * One editor is created per instance and reused for every write. Each method ends with commit,
     * so no puts are left pending for a later call.
     */
    private android.content.SharedPreferences.Editor spe;

    public SharedUtils(Context context) {
        sp = context.getSharedPreferences(context.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
        spe = sp.edit();
    }

    /**
     * All four keys are written by a single commit, which applies them together. tempoRastreio is
     * stored as a String.
     */
    public void registrarCelular(String numCel, int idCel, int idBase, String tempoRastreio) {
        spe.putString("numCel", numCel);
        spe.putString("tempoRastreio", tempoRastreio);
        spe.putInt("idCel", idCel);
        spe.putInt("idBase", idBase);
        spe.commit();
    }

    public void registrarEntregador(String nomeEntregador, int idEntregador) {
        spe.putInt("idEntregador", idEntregador);
        spe.putString("nomeEntregador", nomeEntregador);
        spe.commit();
    }

    /**
     * Each call overwrites the previous cached position. The fix's timestamp string is stored
     * alongside it.
     */
    public void inserirInfoGps(String lat, String lon, String dtPosicao) {
        spe.putString("latitudeCache", lat);
        spe.putString("longitudeCache", lon);
        spe.putString("dtPosicaoCache", dtPosicao);
        spe.commit();
    }

    /**
     * checklistVeicular is reset to false here, so a checklist from an earlier route does not
     * carry over to the new one.
     */
    public void iniciarRota(int idMov, String rota, String odo) {
        spe.putInt("idMov", idMov);
        spe.putString("rota", rota);
        spe.putString("odoInicial", odo);
        spe.putBoolean("checklistVeicular", false);
        spe.commit();
    }

    /**
     * idMov and rota go back to the same values their getters return when the key is absent.
     * odoInicial is set to "", though, so getOdometroInicial then returns "" rather than its "0"
     * default.
     */
    public void finalizarRota() {
        spe.putInt("idMov", 0);
        spe.putString("rota", "");
        spe.putString("odoInicial", "");
        spe.putBoolean("checklistVeicular", false);
        spe.commit();
    }

    public void setIdSol(int idSol) {
        set("idSol", idSol);
    }

    public void checklistVeicular(boolean check) {
        set("checklistVeicular", check);
    }

    public boolean getChecklistVeicular() {
        return sp.getBoolean("checklistVeicular", false);
    }

    public int getIdCel() {
        return sp.getInt("idCel", 0);
    }

    public String getNumCel() {
        return sp.getString("numCel", "");
    }

    public int getIdEntregador() {
        return sp.getInt("idEntregador", 0);
    }

    public String getNomeEntregador() {
        return sp.getString("nomeEntregador", "");
    }

    public int getIdBase(){
        return sp.getInt("idBase", 0);
    }

    public int getIdMov() {
        return sp.getInt("idMov", 0);
    }

    public int getIdSol() {
        return sp.getInt("idSol", 0);
    }

    public String getLatCache() {
        return sp.getString("latitudeCache", "");
    }

    public String getLonCache() {
        return sp.getString("longitudeCache", "");
    }

    /**
     * The "0" default applies only while the key has never been written, not after finalizarRota.
     */
    public String getOdometroInicial() {
        return sp.getString("odoInicial", "0");
    }

    public void setTentativasSol(int tentativas) {
        set("tentativasSol", tentativas);
    }

    public int getTentativasSol() {
        return sp.getInt("tentativasSol", 0);
    }

    public void setTentativasChecklist(int tentativas) {
        set("tentativasChecklist", tentativas);
    }

    public int getTentativasChecklist() {
        return sp.getInt("tentativasChecklist", 0);
    }

    public void setTentativasFoto(int tentativas) {
        set("tentativasFoto", tentativas);
    }

    public int getTentativasFoto() {
        return sp.getInt("tentativasFoto", 0);
    }

    /**
     * These overloads write one key and commit immediately, which performs a synchronous write on
     * the calling thread.
     */
    private void set(String chave, int valor) {
        spe.putInt(chave, valor);
        spe.commit();
    }

    private void set(String chave, boolean valor) {
        spe.putBoolean(chave, valor);
        spe.commit();
    }


    private void set(String chave, String valor) {
        spe.putString(chave, valor);
        spe.commit();
    }
}
