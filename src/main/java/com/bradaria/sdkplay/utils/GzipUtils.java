/*
 * Converts between text and a gzip-compressed, Base64-encoded string, using UTF-8 on both sides
 * and NO_WRAP so the output has no line breaks. Null or empty input and any failure both return an
 * empty string, so an empty result can mean either case.
 */
package com.bradaria.sdkplay.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 存档数据压缩：gzip 后以 Base64 文本放入 JSON
 */
public class GzipUtils {

    public static String compress(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes("UTF-8"));
            // close must run before toByteArray, because it writes the remaining compressed data
            // and the gzip trailer; reading earlier would give incomplete output.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    public static String uncompress(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at end of stream, so the loop copies every chunk of up to 1024 bytes
            // until then.
            while ((n = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            gzip.close();
            return out.toString("UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers text that is not valid Base64. Data that is not gzip
            // fails with an IOException from the GZIPInputStream constructor.
            return "";
        }
    }
}
