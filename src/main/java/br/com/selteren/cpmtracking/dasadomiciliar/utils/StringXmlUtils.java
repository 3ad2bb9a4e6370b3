package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

public class StringXmlUtils {


    public static Spanned getHtml(Context c, int idString, int tela) {
        return getHtml(c, idString, String.valueOf(tela));
    }

    public static Spanned getHtml(Context c, int idString, String tela) {
        // The tela value is appended after the resource text before HTML parsing, so it can carry
        // markup too.
        String html = c.getResources().getString(idString) + tela;

        return Html.fromHtml(html);
    }

    public static Spanned getHtml(String html) {
        return Html.fromHtml(html);
    }

    /**
     * Returns the first letter upper case and the rest lower case, e.g. "mARIA"
     * gives "Maria"; null or empty gives "".
     */
    public static String capitalizar(String string) {
        if (string == null || string.equals("")) return "";
        String firstLetra = string.substring(0,1);
        String ultmasLetras = string.substring(1, string.length());
        return firstLetra.toUpperCase() + ultmasLetras.toLowerCase();
    }
}
