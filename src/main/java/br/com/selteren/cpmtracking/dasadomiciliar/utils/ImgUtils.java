/*
 * Saves bitmaps as JPEG files in the app's external pictures folder, can stamp text onto a bitmap,
 * and converts image files to and from Base64. It also splits a long string, such as a Base64
 * image, into a fixed number of parts, resizes bitmaps and deletes saved images. The save methods
 * return the file path, or null when writing fails.
 */
package br.com.selteren.cpmtracking.dasadomiciliar.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Classe para permitir o armazenamento e conversao de imagens
 */

public class ImgUtils {

    /**
     * Default number of parts used by the one-argument dividirImagens.
     */
    private static final int PARTES_IMG = 15;
    /**
     * JPEG quality on the 0 to 100 scale, used both for saving files and for Base64 output.
     */
    private static final int QUALITY = 100;

    public static File getPathImg(Context c) {
        File mediaStorageDir = new ContextWrapper(c).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file name comes from the current time in milliseconds. getExternalFilesDir can
        // return null when external storage is not available.
        return new File(mediaStorageDir, System.currentTimeMillis() + "_JDCameraX" + ".jpg");
    }

    /**
     * Compresses the bitmap straight into a new file. The stream is closed only when the compress
     * call succeeds.
     */
    public static String getArquivoImg(Context c, Bitmap bmp) {

        try {
            File file = getPathImg(c);
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.close();
            return file.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getArquivoImgAssinado(Context c, Bitmap bmp, String textoAssinado) {
        try {
            File file = getPathImg(c);
            FileOutputStream out = new FileOutputStream(file);
            // drawStringBitmap draws onto bmp itself, so the caller's bitmap is changed too. The
            // text is red, size 40, and placed at x 50 with its baseline 30 pixels above the
            // bottom edge. A Canvas needs a mutable bitmap.
            drawStringBitmap(bmp, textoAssinado, Color.RED, 40, 50, bmp.getHeight() - 30).compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.close();
            return file.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String[] dividirImagens(String imgPrincipal) {
        return dividirImagens(imgPrincipal, PARTES_IMG);
    }

    /**
     * @param imgPrincipal
     * @param qtdeDivide   Informa em qt partes devera ser divida a imagem
     * @return array de imagens
     */
    public static String[] dividirImagens(String imgPrincipal, int qtdeDivide) {
        // Each part has length / qtdeDivide characters and the last one also takes the remainder:
        // 100 characters in 15 parts gives 14 parts of 6 and a last one of 16. A qtdeDivide of
        // zero throws.
        int full_length = imgPrincipal.length();
        int img_divide = full_length / qtdeDivide;
        String[] imgs = new String[qtdeDivide];
        int i = 0;
        while (i < qtdeDivide) {
            if (i == 0) {
                imgs[i] = imgPrincipal.substring(0, img_divide);
            } else if (i <= qtdeDivide - 1) {
                // The last part (i == qtdeDivide - 1) runs to full_length, so it picks up the
                // characters left over by the integer division.
                imgs[i] = imgPrincipal.substring(i * img_divide, i == qtdeDivide - 1 ? full_length : (i + 1) * img_divide);
            }
            i++;
        }
        return imgs;
    }

    public static String converteImgToBase64(String urlImg) {
        return converteImgToBase64(urlImg, QUALITY);
    }

    public static String converteImgToBase64(String urlImg, int quality) {
        // decodeFile returns null when the file can't be decoded, and the compress call on the
        // next line then throws.
        Bitmap bm = BitmapFactory.decodeFile(urlImg);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Base64.DEFAULT breaks the output into lines, so the string contains newline characters.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap converteImgBase64ToBitmap(String base64) {
        byte[] encodeByte = Base64.decode(base64, Base64.DEFAULT);
        // Always scales to 213x160, whatever the source aspect ratio, with filtering on.
        return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length), 213, 160, true);
    }

    public static Bitmap converteImgBase64ToBitmapFull(String base64) {
        byte[] encodeByte = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    public static Bitmap drawStringBitmap(Bitmap bmp, String strDraw, int color, int textSize, int left, int top) {
        Canvas canvas = new Canvas(bmp);
        // Draws the bitmap onto itself before the text, which leaves its pixels unchanged. The
        // object returned is bmp itself.
        canvas.drawBitmap(bmp, 0, 0, null);
        Paint paintText = new Paint();
        paintText.setColor(color);
        paintText.setTextSize(textSize);
        paintText.setAntiAlias(true);
        paintText.setUnderlineText(false);
        canvas.drawText(strDraw, left, top, paintText);
        return bmp;
    }

    /**
     * Fits the longer side to maxSize and keeps the aspect ratio. For example, 4000x3000 with
     * maxSize 1000 gives 1000x750 (1000 / (4000/3000)). Images already within maxSize keep their
     * size, so nothing is scaled up.
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int maxSize) {
        float inWidth = bmp.getWidth();
        float inHeight = bmp.getHeight();
        float outWidth = inWidth;
        float outHeight = inHeight;
        if (inWidth >= inHeight && inWidth > maxSize) {
            outWidth = maxSize;
            outHeight = maxSize / (inWidth / inHeight);
        } else if (inHeight >= inWidth && inHeight > maxSize) {
            outHeight = maxSize;
            outWidth = maxSize / (inHeight / inWidth);
        }
        return Bitmap.createScaledBitmap(bmp, (int) outWidth, (int) outHeight, false);
    }

    public static void deletarImagem(String pathImg){
        if (pathImg != null){
            // The boolean that delete returns is ignored, so a failed delete is silent.
            new File(pathImg).delete();
        }
    }

}
