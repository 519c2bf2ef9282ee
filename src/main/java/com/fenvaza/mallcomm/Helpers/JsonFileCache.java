package com.fenvaza.mallcomm.Helpers;

import android.content.Context;

import com.fenvaza.mallcomm.MallcommApplication;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Files live in the app-private "jsons" directory; readers get null on any miss or error, so
 * callers must treat the cache as optional.
 */
public class JsonFileCache {
    public enum JsonFileName {
        BOTTOM_BAR_CONFIG("bottom_bar_config"),
        MORE_MENU_CONFIG("more_menu_config"),
        STANDARD_MENU("standard_menu"),
        DASHBOARD_PLUS("dashboard_plus"),
        AVATAR("avatar");

        private final String fileName;

        JsonFileName(String name) { this.fileName = name; }


        /**
         * Returns the filename to use for a cached JSON file: the base name, followed by
         * the given suffix and the ".json" extension.
         *
         * @param serverSuffix: suffix appended to the base name.
         * @return the file name including the suffix.
         */
        public String pathFor(String serverSuffix) {
            // serverSuffix keeps caches from different servers apart, e.g. AVATAR with "_2" gives
            // "avatar_2.json".
            return fileName + serverSuffix + ".json";
        }

        @Override
        public String toString() {
            // Omits the server suffix, so it does not match a file written through pathFor with a
            // non-empty suffix.
            return fileName + ".json";
        }
    };

    // Remove all cached JSON files from the app data folder.
    public static void clearCache() {
        File folder = cacheDirectory();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File f : children) {
                f.delete();
            }
        }
    }

    private static File fileFor(JsonFileName name, String serverSuffix) {
        File folder = cacheDirectory();
        if (folder != null) {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return new File(folder, name.pathFor(serverSuffix));
        }
        return null;
    }

    /**
     * Creates the folder as a side effect even when the file is missing, returning null in that
     * case.
     */
    private static File existingFile(JsonFileName name, String serverSuffix) {
        File folder = cacheDirectory();
        if (folder != null) {
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, name.pathFor(serverSuffix));
            if (file.exists())
                return file;
        }
        return null;
    }

    private static File cacheDirectory() {
        return MallcommApplication.getAppContext().getDir("jsons", Context.MODE_PRIVATE);
    }

    /**
     * Read JSON data from the cache directory.
     * @param fileName -- base file name to use (excluding suffix and extension).
     * @param serverSuffix -- file suffix appended to the base name.
     * @return the JSON object.
     */
    public static JSONObject readJson(JsonFileName fileName, String serverSuffix) {
        File file = existingFile(fileName, serverSuffix);
        if (file != null && file.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                // A corrupt or partial file is treated as a miss: the JSONException is printed and
                // null returned.
                String content = JsonApiClient.readAll(reader);
                return new JSONObject(content);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Write JSON data to the cache.
     * @param fileName -- base file name to use (excluding suffix and extension).
     * @param json -- data to cache as JSON.
     * @param serverSuffix -- file suffix appended to the base name.
     * @return true if successfully cached.
     */
    public static boolean writeJson(JsonFileName fileName, JSONObject json, String serverSuffix) {
        boolean success = false;
        File file = fileFor(fileName, serverSuffix);
        if (file != null) {
            FileWriter writer = null;
            try {
                // Overwrites the file in place, so a failure part-way can leave truncated content
                // that a later readJson treats as a miss.
                writer = new FileWriter(file);
                writer.write(json.toString());
                writer.flush();
                success = true;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (writer != null) {
                    try {
                        writer.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return success;
    }
}
