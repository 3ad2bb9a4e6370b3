/*
 * Checks three utilities on their own: the JsonUtils readers on absent, null, empty and numeric
 * fields; Utils.validaPlaca on plate formats; and Utils.difDateInMinute on ddMMyyyyHHmmss times
 * around now.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Rules the server parsers, the route start and the job services rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    @Test
    public void jsonUtilsTrataAusenteNullEVazioComoSemValor() throws Exception {
        JSONObject j = new JSONObject("{\"n\":5,\"s\":\"abc\",\"txtNull\":\"null\",\"jsonNull\":null,"
                + "\"vazio\":\"\",\"um\":\"1\",\"umNum\":1,\"zero\":0}");
        // A missing key, the text null, a JSON null and an empty string all read as 0, as an empty
        // string and as false.
        for (String k : new String[]{"ausente", "txtNull", "jsonNull", "vazio"}) {
            assertEquals(k, 0, JsonUtils.getInt(j, k));
            assertEquals(k, "", JsonUtils.getString(j, k));
            assertFalse(k, JsonUtils.confereString(j, k));
            assertFalse(k, JsonUtils.confirmaUm(j, k));
        }
        assertEquals(5, JsonUtils.getInt(j, "n"));
        assertEquals("abc", JsonUtils.getString(j, "s"));
        assertTrue(JsonUtils.confereString(j, "s"));
        assertTrue(JsonUtils.confirmaUm(j, "um"));
        // confirmaUm accepts 1 both as text and as a number; another number such as 5 gives false.
        assertTrue(JsonUtils.confirmaUm(j, "umNum"));
        assertFalse(JsonUtils.confirmaUm(j, "n"));
        assertTrue(JsonUtils.confereInt(j, "n"));
        // Here confereInt is true only for a present nonzero number; 0 and a missing key both give
        // false.
        assertFalse(JsonUtils.confereInt(j, "zero"));
        assertFalse(JsonUtils.confereInt(j, "ausente"));
        // Text that is not a number does not fall back to 0 in getInt; it throws.
        assertThrows(JSONException.class, () -> JsonUtils.getInt(j, "s"));
    }

    @Test
    public void validaPlacaAceitaAntigaEMercosulERecusaTamanhoELetras() {
        assertTrue(Utils.validaPlaca("ABC1234"));
        // Both seven-character layouts pass: three letters then four digits, and three letters, a
        // digit, a letter, then two digits.
        assertTrue(Utils.validaPlaca("BRA2E19"));
        // A wrong length, only two letters, a leading digit and lowercase letters each fail.
        for (String ruim : new String[]{"", "ABC123", "ABC12345", "AB12345", "1BC2345", "abc1234"}) {
            assertFalse(ruim, Utils.validaPlaca(ruim));
        }
    }

    @Test
    public void difDateInMinuteContaMinutosAteAgora() {
        // The current time gives 0, past times give positive minutes, and future times give
        // negative minutes.
        assertEquals(0, Utils.difDateInMinute(Utils.getDataHoraAtual()));
        assertEquals(7, Utils.difDateInMinute(deslocado(-7)));
        assertEquals(-3, Utils.difDateInMinute(deslocado(3)));
        // 40 days back crosses day, month and perhaps year fields
        assertEquals(40 * 1440, Utils.difDateInMinute(deslocado(-40 * 1440)));
    }

    /**
     * Shifts now by minutos and formats it in the pattern difDateInMinute reads.
     */
    private static String deslocado(int minutos) {
        return new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date(System.currentTimeMillis() + minutos * 60000L));
    }
}
