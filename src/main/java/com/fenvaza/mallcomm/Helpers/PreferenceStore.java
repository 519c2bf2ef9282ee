/*
 * Stores string preferences encrypted in a private SharedPreferences file, with an optional
 * in-memory cache of plaintext values. On construction it recovers the file's password from the
 * "<name>.key" entry through RsaKeyManager. If that entry is missing or cannot be decrypted, the
 * key pair is deleted, the whole file is wiped, and a new 20-character password is generated,
 * RSA-encrypted and saved. A CryptoHelper built on that password encrypts each value on put and
 * decrypts it on get. The public methods are synchronized on the instance, so the cache and the
 * file change under one lock.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvaza.mallcomm.MallcommApplication;

import java.util.HashMap;
import java.util.Map;

public class PreferenceStore {

    private       CryptoHelper            cipher;
    final         SharedPreferences       prefs;
    private final String                  prefsName;
    private final Map<String, String> cache;

    public PreferenceStore(String prefsName) {
       this(prefsName, true);
    }

    private synchronized void initKey() {
        RsaKeyManager rsaKeyManager = new RsaKeyManager();
        String        password      = null;
        // For prefsName "session" the password lives under "session.key", in the same file as the
        // values it protects.
        String        keyName       = prefsName + ".key";
        String        keyValue      = prefs.getString(keyName, null);
        if (keyValue != null) {
            password = rsaKeyManager.decrypt(prefsName, keyValue);
        }
        if (password == null) {
            rsaKeyManager.deleteKeyPair(prefsName);
            // The file is wiped because values written under the lost password could no longer be
            // decrypted.
            prefs.edit().clear().commit();
            password = PasswordUtils.generatePassword(20);
            keyValue = rsaKeyManager.encrypt(prefsName, password);
            prefs.edit().putString(keyName, keyValue).commit();
            log("new password " + password + " [" + keyValue + "]");
        } else {
            log("password " + password + " [" + keyValue + "]");
        }
        cipher = new CryptoHelper(password);
	}

    public synchronized String get(String key, String defaultValue) {
        try {
            // Only put fills the cache; a get that reads the file does not add the value, so later
            // gets of that key decrypt again.
            if (cache != null && cache.containsKey(key)) {
                return cache.get(key);
            } else {
                String value = prefs.getString(key, null);
                if (value != null) {
                    String decrypted = cipher.decrypt(value);
                    log("get " + key + " = " + decrypted + " [" + value + "]");
                    value = decrypted;
                } else {
                    value = defaultValue;
                }
                return value;
            }
        } catch (Exception e) {
            // A decryption failure falls back to defaultValue, the same as a missing key.
            e.printStackTrace();
            return defaultValue;
        }
    }

    public synchronized boolean contains(String key) {
    	// Checks the file only; nothing is decrypted and the cache is not consulted.
    	return prefs.getString(key, null) != null;
    }

    public synchronized boolean put(String key, String value) {
        try {
            if (cache != null) {
                // A null value means delete, both in the cache and in the file.
                if (value != null) {
                    cache.put(key, value);
                } else {
                    cache.remove(key);
                }
            }
            if (value != null) {
                String encrypted = cipher.encrypt(value);
                log("put " + key + " = " + value + " [" + encrypted + "]");
                // commit writes synchronously, so the value is on disk before true is returned.
                prefs.edit().putString(key, encrypted).commit();
            } else {
                log("put " + key + " = [null]");
                prefs.edit().remove(key).commit();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void remove(String key) {
    	if (prefs.contains(key)) {
    		prefs.edit().remove(key).commit();
    	}
    	if (cache != null) {
    	    cache.remove(key);
    	}
    }

    private void log(String message){
    }

    public PreferenceStore(String prefsName, boolean useCache) {
        this.prefsName = prefsName;
        prefs = MallcommApplication.getAppContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Without a cache, every get decrypts from the file.
        cache = useCache ? new HashMap<>() : null;
        // Runs last because it needs both prefs and prefsName to be set.
        initKey();
    }

}
