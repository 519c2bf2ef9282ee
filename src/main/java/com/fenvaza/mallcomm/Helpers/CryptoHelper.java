/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from a password by
 * PBKDF2 with SHA-256. Each ciphertext is packaged as three Base64 pieces joined by hyphens: IV,
 * salt, data. The instance holds one salt and caches the key derived from it, so repeated encrypt
 * calls pay for the derivation once, while each encryption draws a fresh random IV. Decrypt reads
 * the salt from its input and derives a key on every call. regenerateSalt drops the cached key so
 * the next encrypt derives one for the new salt.
 */
package com.fenvaza.mallcomm.Helpers;

import android.util.Base64;

import com.fenvaza.mallcomm.Stopwatch;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.PBEParametersGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.PKCS5S2ParametersGenerator;

public class CryptoHelper {

    /**
     * One generator supplies both the IV bytes and the salt bytes.
     */
    SecureRandom random     = new SecureRandom();
    /**
     * Decrypt also derives with this count, so text encrypted under a different count will not
     * decrypt.
     */
    int          iterations = 10000;
    char[]       password;
    byte[]       iv;
    byte[]       salt;
    /**
     * Key for the current salt, filled in lazily by encrypt; null means it is not yet derived or
     * was cleared by generateSalt.
     */
    byte[]       derivedKey;

    static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	public CryptoHelper(String password) {
		this.password = password.toCharArray();
		regenerateIv();
		regenerateSalt();
	}

	private byte[] deriveKey(byte[] salt) {
		PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(new SHA256Digest());
        gen.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), salt, iterations);
        // Asking for 256 bits gives a 32-byte key, so the cipher runs as AES-256.
        return ((org.spongycastle.crypto.params.KeyParameter) gen.generateDerivedParameters(256)).getKey();
	}

    public String decrypt(String encryptedAndSalted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Stopwatch stopwatch = new Stopwatch("encrypt", "Key Gen");
        // The input must be "iv-salt-data". Base64 output never contains a hyphen, so the split
        // yields exactly three parts; fewer parts throw ArrayIndexOutOfBoundsException.
        String[]  parts     = encryptedAndSalted.split("-");
        byte[]    iv        = Base64.decode(parts[0].getBytes("UTF-8"), Base64.NO_WRAP);
        byte[]    salt      = Base64.decode(parts[1].getBytes("UTF-8"), Base64.NO_WRAP);
        byte[]    data      = Base64.decode(parts[2].getBytes("UTF-8"), Base64.NO_WRAP);
        // Derived from the embedded salt rather than taken from derivedKey, so values written
        // under an earlier salt still decrypt, at the cost of one full derivation per call.
        byte[]    key       = deriveKey(salt);
        stopwatch.lap("decrypt");
        SecretKeySpec       keySpecification      = new SecretKeySpec(key, "AES");
        IvParameterSpec     initialisationVector = new IvParameterSpec(iv);
        Cipher              c                    = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.DECRYPT_MODE, keySpecification, initialisationVector);
        // A wrong password or a damaged salt normally shows up here as a BadPaddingException
        // thrown by the padding check.
        byte[]              blockCipherText      = c.doFinal(data);
        String              plainValue           = new String(blockCipherText, "UTF-8");
        stopwatch.stop();
        return plainValue;
    }

    public String encrypt(String value) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new IV for every call makes equal plaintexts encrypt differently; the IV is written
        // into the output so decrypt can recover it.
        regenerateIv();
        Stopwatch stopwatch = new Stopwatch("encrypt", "Key Gen");
        if (derivedKey == null) {
            derivedKey = deriveKey(salt);
        }
        SecretKeySpec       keySpecification      = new SecretKeySpec(derivedKey, "AES");
        IvParameterSpec     initialisationVector = new IvParameterSpec(iv);
        Cipher              c                    = Cipher.getInstance("AES/CBC/PKCS7Padding");
        c.init(Cipher.ENCRYPT_MODE, keySpecification, initialisationVector);
        stopwatch.lap("encrypt");
        byte[]              blockCipherText      = c.doFinal(value.getBytes("UTF-8"));
        // Example: the 16-byte IV becomes 24 Base64 characters and the 32-byte salt 44, and a
        // 5-byte value pads to one 16-byte block, which also becomes 24 characters.
        String              encryptedAndSalted   = Base64.encodeToString(iv, Base64.NO_WRAP) + "-" + Base64.encodeToString(salt, Base64.NO_WRAP) + "-" + Base64.encodeToString(blockCipherText, Base64.NO_WRAP);
        stopwatch.lap("encode");
        return encryptedAndSalted;
    }

    public CryptoHelper regenerateIv() {
        // 16 bytes matches the AES block size, which CBC requires for its IV.
        return generateIv(16);
    }

    public CryptoHelper generateIv(int bytes) {
        iv = new byte[bytes];
        random.nextBytes(iv);
		return this;
	}

	public CryptoHelper regenerateSalt() {
        return generateSalt(32);
	}

    public CryptoHelper generateSalt(int bytes) {
        // Cleared first so encrypt cannot pair the new salt with a key derived from the old one.
        derivedKey = null;
        salt = new byte[bytes];
        random.nextBytes(salt);
        return this;
    }
}
