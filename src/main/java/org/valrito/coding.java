/*
 * Wraps two javax.crypto Cipher objects made by the native method cipher, whose library is loaded
 * once per process. decrypt runs the decryption cipher under the instance lock and returns null on
 * any failure. decryptString Base64-decodes its input before decrypting it.
 */
package org.valrito;

import android.content.Context;
import android.util.Base64;

import javax.crypto.Cipher;

public class coding {
    private static Boolean libraryLoaded = Boolean.valueOf(false);
    private Context context;
    private Cipher decryptCipher;
    private Cipher encryptCipher;



    private native Cipher cipher(int i);

    private coding(Context context) {
        synchronized (libraryLoaded) {
            if (!libraryLoaded.booleanValue()) {
                System.loadLibrary("coding");
                libraryLoaded = Boolean.valueOf(true);
            }
        }
        this.context = context;
        this.encryptCipher = cipher(1);
        this.decryptCipher = cipher(2);
    }

    public static coding getInstance(Context context) {
        // Each call builds a new instance with freshly created ciphers.
        return new coding(context);
    }

    public synchronized byte[] decrypt(byte[] data) {
        try {
            return this.decryptCipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public String decryptString(String encData) {
        return new String(decrypt(Base64.decode(encData, 0)));
    }
}
