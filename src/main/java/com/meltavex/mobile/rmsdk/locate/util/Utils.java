package com.meltavex.mobile.rmsdk.locate.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The transport encoding of the locate request's latlon parameter (cl=1): gzip, then DES (ECB,
 * PKCS5 padding) under the protocol's key, then Base64 without line breaks.
 */
public class Utils {

    private static final String KEY = "rmlocate";

    /**
     * The encoded text, or null when it can't be encoded.
     */
    public static String zipDESBase64(String text) {
        try {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(text.getBytes("UTF-8"));
            gzip.close();
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
            return Base64.encodeToString(cipher.doFinal(zipped.toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
