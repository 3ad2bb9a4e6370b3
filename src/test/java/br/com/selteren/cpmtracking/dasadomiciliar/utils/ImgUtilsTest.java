/*
 * Splits a 100-character string with ImgUtils.dividirImagens and checks that no character is lost.
 * There are 15 parts of 100 / 15 = 6 characters each, and the last part takes 6 plus the remainder
 * of 10, so it has 16.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImgUtilsTest {

    @Test
    public void dividirImagensGuardaORestoNaUltimaParte() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 100; i++) sb.append((char) ('A' + i % 26));
        String img = sb.toString();

        String[] partes = ImgUtils.dividirImagens(img);

        assertEquals(15, partes.length);
        assertEquals(img, String.join("", partes));
        assertEquals(6, partes[0].length());
        assertEquals(6, partes[13].length());
        assertEquals(16, partes[14].length());
    }
}
