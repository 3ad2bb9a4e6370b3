/*
 * Static helpers for network and location state, licence-plate checks and date strings. Dates move
 * between methods as ddMMyyyyHHmmss strings: getDataHoraAtual produces them, formatDataBySubstring
 * rewrites them into the dd/MM/yyyy HH:mm:ss pattern that stringToDate parses, and difDateInMinute
 * compares one with the current time.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class Utils {


    /**
     * Returns true only when there is an active network and it reports connected. With no active
     * network it returns false.
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * From Android P on, this asks LocationManager. Earlier versions read the LOCATION_MODE secure
     * setting, which is treated as off when it is missing.
     */
    public static Boolean isLocationEnabled(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        } else {
            return android.provider.Settings.Secure.getInt(c.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Accepts exactly 7 characters whose first three are uppercase A–Z. For example, "ABC1234"
     * passes and "abc1234" fails; the last four characters are not checked.
     */
    public static boolean validaPlaca(String placa) {
        boolean validacao = false;

        if (placa.length() == 7 && placa.substring(0, 3).matches("[A-Z]*")) {
            validacao = true;
        }
        return validacao;
    }

    /**
     * Parsing is strict, so an impossible day such as the 31st of February fails. On failure the
     * stack trace is printed and null is returned, so callers must handle null.
     */
    public static Date stringToDate(String data) {
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        fmt.setLenient(false);
        Date data_ret = null;
        try {
            data_ret = fmt.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return data_ret;
    }


    /**
     * Only a 14-character input is rewritten; any other length, such as 12 characters, returns "".
     */
    public static String formatDataBySubstring(String data) {
        String dataFormat = "";
        if (data.length() == 14) {
            dataFormat = data.substring(0, 2) + "/";
            dataFormat += data.substring(2, 4) + "/";
            dataFormat += data.substring(4, 8) + " ";
            dataFormat += data.substring(8, 10) + ":";
            dataFormat += data.substring(10, 12) + ":";
            dataFormat += data.substring(12, 14);
        }
        return dataFormat;
    }

    public static String getDataHoraAtual() {
        return getDataHoraAtual("ddMMyyyyHHmmss");
    }

    /**
     * Formats with the device's default locale and time zone.
     */
    public static String getDataHoraAtual(String formate) {
        return new SimpleDateFormat(formate).format(new Date());
    }

    // Dates are expected in the ddMMyyyyHHmmss format
    public static int difDateInMinute(String data) {
        // Both times are built without seconds, so the result counts whole-minute boundaries. For
        // example, data at 10:05:59 and now at 10:30:00 gives 25. A data later than now gives a
        // negative number.
        String dataHoraAtual = getDataHoraAtual();

        DateTime agora = new DateTime(Integer.parseInt(dataHoraAtual.substring(4, 8)), Integer.parseInt(dataHoraAtual.substring(2, 4)), Integer.parseInt(dataHoraAtual.substring(0, 2)), Integer.parseInt(dataHoraAtual.substring(8, 10)), Integer.parseInt(dataHoraAtual.substring(10, 12)));
        DateTime dataInformada = new DateTime(Integer.parseInt(data.substring(4, 8)), Integer.parseInt(data.substring(2, 4)), Integer.parseInt(data.substring(0, 2)), Integer.parseInt(data.substring(8, 10)), Integer.parseInt(data.substring(10, 12)));

        return Minutes.minutesBetween(dataInformada, agora).getMinutes();
    }


}
