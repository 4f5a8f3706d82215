/*
 * Reads one asset from the dalritia folder fully into memory and decrypts it in a single cipher
 * pass. Any of the listed I/O or cipher exceptions is printed and leaves the result null, so
 * callers must check for null.
 */
package com.dalritia.hijabbeautyphotoshoot.frame;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts files under assets/dalritia using an AES key given as a Base64 string.
 */
public class AssetDecryptor {
    private Context context;
    private String key = "";
    public AssetDecryptor(Context c, String key) {
        context = c;
        this.key = key;
    }
    /**
     * Synchronized on the instance, so calls on one decryptor run one at a time. The key is
     * decoded from Base64 again on every call.
     */
    public synchronized byte[] decryptAsset(String assetName) {
        byte[] rawKey = Base64.decode(key, Base64.DEFAULT);
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, 0, rawKey.length, "AES");
        byte[] decrypted = null;
        try {
            InputStream inputStream = context.getAssets().open("dalritia/" + assetName);
            byte[] encrypted = new byte[inputStream.available()];
            inputStream.read(encrypted);
            inputStream.close();
            // The bare "AES" name leaves mode and padding to the provider's defaults, so the
            // assets must use those same defaults.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(encrypted);

        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | IOException |
                BadPaddingException | NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return decrypted;
    }
}
