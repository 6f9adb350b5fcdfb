package com.evrabex.wiseconnect.utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode without padding, over whole 16-byte blocks, with a 16-byte network or
 * pairing key.
 */
public class AesUtility {

    /**
     * ECB with no padding: data passed to encrypt or decrypt must be a whole number of 16-byte
     * blocks, or doFinal throws. Equal plain blocks give equal encrypted blocks.
     */
    private static final String TRANSFORMATION = "AES/ECB/NoPadding";

    private final SecretKeySpec key;

    public AesUtility(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    public byte[] encrypt(byte[] data) throws Exception {
        // A new Cipher is made for each call, so one AesUtility can be used from several threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
