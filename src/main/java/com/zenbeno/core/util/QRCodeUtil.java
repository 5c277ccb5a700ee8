/*
 * Turns text into a QR code with ZXing, paints a centred logo over it when one is given, and saves
 * the result as a JPEG; any encoding or file error is logged and gives false.
 */
package com.zenbeno.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * Encodes content as a width x height QR image, with logo (if any) drawn in the middle at a
     * fifth of the width, and writes it as a JPEG to filePath. Returns whether the file was
     * written.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Null or empty content returns false before encoding, so no file is written.
        if (content == null || content.isEmpty()) return false;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the code readable with part of it covered, which leaves room for the
            // logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: for width 200, the pixel at (3, 1) is at index
                    // 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // Integer division: a 400-wide image gets an 80-pixel logo, placed at an offset of
                // (400 - 80) / 2 = 160.
                int size = width / 5;
                Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size, true);
                new Canvas(bitmap).drawBitmap(scaled, (width - size) / 2f, (height - size) / 2f, null);
            }
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                // The stream is closed even when compress returns false.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (WriterException | IOException e) {
            LogUtil.e("createQRImage " + e.getMessage());
            return false;
        }
    }
}
