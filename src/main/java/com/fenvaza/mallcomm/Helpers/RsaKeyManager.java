/*
 * Encrypts and decrypts short strings with an RSA key pair per alias, using RSA/ECB/PKCS1Padding
 * and Base64 text for the ciphertext. The constructor opens the Android KeyStore and picks a key
 * strategy from its availability and the SDK level. encrypt and decrypt first call
 * ensureKeyExists, which creates a pair when neither the KeyStore nor the preferences hold one,
 * and then read the key through getPublicKey or getPrivateKey. Those readers prefer a KeyStore
 * entry for the alias and otherwise decode key bytes stored in preferences named after the
 * device's ANDROID_ID. deleteKeyPair removes both forms.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.fenvaza.mallcomm.MallcommApplication;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class RsaKeyManager
{
    /**
     * Null when the KeyStore could not be opened. Every later KeyStore branch checks for null and
     * uses preferences instead.
     */
    private KeyStore keyStore;
    private final KeyStrategy strategy;

    public RsaKeyManager()
    {
        super();

        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) initialises the AndroidKeyStore provider, which takes no stream or
            // password.
            keyStore.load(null);
        }
        catch(Exception e)
        {
            keyStore = null;
        }

        // The strategy is final. LEGACY applies when there is no KeyStore or the SDK is below 18,
        // API18 covers SDK 18 to 22, and API23 covers M and later.
        if(keyStore == null)
        {
            strategy = KeyStrategy.LEGACY;
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            strategy = KeyStrategy.API23;
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            strategy = KeyStrategy.API18;
        }
        else
        {
            strategy = KeyStrategy.LEGACY;
        }
    }

    private boolean ensureKeyExists(String aliasIn)
    {
        try
        {
            // Without a KeyStore entry the pair may be kept in preferences, as the default case of
            // generateKeyPair keeps it.
            if(strategy == KeyStrategy.LEGACY || keyStore == null || !keyStore.containsAlias(aliasIn))
            {
                SharedPreferences preferences = getPreferences();

                // The public key sits under alias_0 and the private key under alias_1. If either
                // is missing, a new pair is generated.
                if(!preferences.contains(aliasIn + "_0") || !preferences.contains(aliasIn + "_1"))
                {
                    generateKeyPair(aliasIn);
                }
            }

            // Returns true whether or not a pair was generated. It returns false only when the
            // checks or the generation throw.
            return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    private void generateKeyPair(String aliasIn) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        KeyPairGenerator kpg;

        // Each strategy falls back to the next one when it is unavailable or fails.
        switch(strategy)
        {
            // A 2048-bit key with public exponent F4 (65537) and PKCS1 encryption padding,
            // matching the cipher transformation used by encrypt and decrypt. After the break, the
            // generateKeyPair call below the switch creates the pair inside the KeyStore under the
            // alias.
            case API23:
                try
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                        kpg.initialize(new KeyGenParameterSpec.Builder(
                                aliasIn,
                                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                                .build()
                        );
                        break;
                    }
                }
                catch(Exception ex)
                {
                    MallcommApplication.logException(ex);
                }

            case API18:
                try
                {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {
                        // Create a start and end time, for the validity range of the key pair that's about to be
                        // generated.
                        Calendar start = new GregorianCalendar();
                        Calendar end = new GregorianCalendar();
                        end.add(Calendar.ERA, 1);

                        // The pre-M KeyStore needs a self-signed certificate, so the spec names
                        // the subject CN=alias and gives a validity range. The pair is again made
                        // by the call after the switch.
                        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(MallcommApplication.getAppContext())
                                .setAlias(aliasIn)
                                .setSubject(new X500Principal("CN=" + aliasIn))
                                .setSerialNumber(BigInteger.valueOf(1337))
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();

                        kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                        kpg.initialize(spec);

                        break;
                    }
                }
                catch(Exception ex)
                {
                    MallcommApplication.logException(ex);
                }

            // The default case stores the pair in preferences, where getPrivateKey and
            // getPublicKey read it whenever the KeyStore has no entry for the alias.
            default:
                    // A software generator with the same size and exponent. getEncoded gives X.509
                    // bytes for the public key and PKCS#8 bytes for the private key, which are the
                    // formats getPublicKey and getPrivateKey decode.
                    RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
                    kpg = KeyPairGenerator.getInstance("RSA");
                    kpg.initialize(spec);
                    KeyPair pair = kpg.generateKeyPair();

                    SharedPreferences.Editor editor = getPreferences().edit();
                    // NO_WRAP keeps each encoded key on one line, and the readers decode with the
                    // same flag.
                    editor.putString(aliasIn + "_0", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
                    editor.putString(aliasIn + "_1", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
                    editor.commit();
        }

        // For the two KeyStore strategies, this call is what creates and stores the key pair.
        KeyPair kp = kpg.generateKeyPair();
        Logger.log("KeyStore", String.format("Public key: %s", kp.getPublic()));
        Logger.log("KeyStore", String.format("Private key: %s", kp.getPrivate().toString()));
    }

    private SharedPreferences getPreferences()
    {
        // The preferences file is named after ANDROID_ID. If that value differs, a different file
        // is opened, the stored keys are not found, and ensureKeyExists generates a new pair.
        String androidId = Settings.Secure.getString(MallcommApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return MallcommApplication.getAppContext().getSharedPreferences(androidId, Context.MODE_PRIVATE);
    }

    private PrivateKey getPrivateKey(String aliasIn) throws UnsupportedEncodingException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, InvalidKeySpecException
    {
        if(strategy != KeyStrategy.LEGACY && keyStore != null && keyStore.containsAlias(aliasIn))
        {
            // The KeyStore entry needs no protection parameter, so null is passed.
            KeyStore.PrivateKeyEntry pk = (KeyStore.PrivateKeyEntry)keyStore.getEntry(aliasIn, null);
            return pk.getPrivateKey();
        }
        else
        {
            // If alias_1 is missing, getString returns null and the getBytes call throws. decrypt
            // catches that and returns null.
            byte[] decoded = Base64.decode(getPreferences().getString(aliasIn+"_1", null).getBytes("UTF-8"), Base64.NO_WRAP);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(decoded));
        }
    }

    private PublicKey getPublicKey(String alias) throws UnsupportedEncodingException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, InvalidKeySpecException
    {
        if(strategy != KeyStrategy.LEGACY && keyStore != null && keyStore.containsAlias(alias))
        {
            KeyStore.PrivateKeyEntry pk = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, null);
            // KeyStore entries hold the public key inside the certificate created with the pair.
            return pk.getCertificate().getPublicKey();
        }
        else
        {
            byte[] decoded = Base64.decode(getPreferences().getString(alias + "_0", null).getBytes("UTF-8"), Base64.NO_WRAP);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decoded));
        }
    }

    /**
     * Returns null when no key can be ensured or when decoding, key loading or decryption throws.
     * The input must be NO_WRAP Base64 of the ciphertext.
     */
    public String decrypt(String alias, String data)
    {
        if(!ensureKeyExists(alias))
        {
            return null;
        }

        try
        {
            PrivateKey privateKey = getPrivateKey(alias);
            Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] decryptedData = decryptCipher.doFinal(Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP));
            return new String(decryptedData, "UTF-8");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    public void deleteKeyPair(String alias)
    {
        try
        {
            // The KeyStore entry is removed first. Any exception is printed and the preference
            // removal still runs.
            if(keyStore != null)
            {
                keyStore.deleteEntry(alias);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Each stored half is removed separately, so an alias that kept only one half is still
        // cleaned up.
        SharedPreferences preferences = getPreferences();
        if(preferences.contains(alias + "_0"))
        {
            preferences.edit().remove(alias + "_0").commit();
        }

        if(preferences.contains(alias + "_1"))
        {
            preferences.edit().remove(alias + "_1").commit();
        }
    }

    /**
     * With a 2048-bit key and PKCS1 padding, one block carries at most 256 - 11 = 245 bytes of
     * UTF-8 input. Longer data makes doFinal throw, so null is returned.
     */
    public String encrypt(String alias, String data)
    {
        if(!ensureKeyExists(alias))
        {
            return null;
        }

        try
        {
            PublicKey publicKey = getPublicKey(alias);
            Cipher encryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedData = encryptCipher.doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Ordered from oldest to newest generation path, and generateKeyPair's switch falls through in
     * the opposite direction, from API23 down to the default case.
     */
    private enum KeyStrategy
    {
        LEGACY,
        API18,
        API23
    }
}
