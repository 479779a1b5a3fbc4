/*
 * Hashes bytes to a hex SHA-256 string, and encrypts or decrypts text with AES-GCM under a key
 * derived from a password by PBKDF2. encrypt draws a fresh random salt and IV, derives the key
 * from password and salt, and packs salt, IV and ciphertext into one Base64 string. decrypt splits
 * that string at the same fixed offsets and derives the same key again. Both sides rely on the
 * same length constants and Base64 flags, so changing them makes earlier strings unreadable.
 */
package ru.drarelor.merchant.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography {
    private static final int SALT_LENGTH = 8;
    private static final int IV_LENGTH = 12;
    private static final int ITERATIONS = 1000;
    // URL-safe Base64 without padding and wrap: the result is also used as a file name
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * SHA-256 от данных в виде hex-строки (нижний регистр)
     */
    public static String getHash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking keeps negative bytes from printing as ffffffxx, and %02x pads to two
                // digits, so 32 digest bytes give 64 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Шифрование AES-GCM ключом из PBKDF2(key, salt): salt + iv + шифротекст в Base64
     */
    public static String encrypt(String key, String plain) throws Exception {
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the GCM tag length in bits. doFinal appends the tag to the ciphertext, so
        // encrypted is the plaintext length plus 16 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key, salt), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

        // Layout: bytes 0..7 hold the salt, 8..19 the IV, and the rest the ciphertext with its
        // tag; e.g. a 5-byte text gives 8 + 12 + 21 = 41 bytes.
        byte[] result = new byte[SALT_LENGTH + IV_LENGTH + encrypted.length];
        System.arraycopy(salt, 0, result, 0, SALT_LENGTH);
        System.arraycopy(iv, 0, result, SALT_LENGTH, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, SALT_LENGTH + IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, BASE64_FLAGS);
    }

    /**
     * Расшифровка; при неверном ключе бросает исключение (проверка тега GCM)
     */
    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] data = Base64.decode(cipherText, BASE64_FLAGS);
        byte[] salt = new byte[SALT_LENGTH];
        // Input shorter than the salt plus IV makes this copy or the GCM spec below throw.
        System.arraycopy(data, 0, salt, 0, SALT_LENGTH);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, getKey(key, salt), new GCMParameterSpec(128, data, SALT_LENGTH, IV_LENGTH));
        byte[] plain = cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
        return new String(plain, "UTF-8");
    }

    private static SecretKeySpec getKey(String key, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // Derives a 128-bit key, so AES runs as AES-128. Changing the iteration count or the key
        // length makes earlier ciphertexts undecryptable.
        byte[] raw = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt, ITERATIONS, 128)).getEncoded();
        return new SecretKeySpec(raw, "AES");
    }
}
