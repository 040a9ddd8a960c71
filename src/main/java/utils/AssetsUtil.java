/*
 * Reads files from the app's assets. getFromAssets copies an asset into memory and decodes it as
 * UTF-8 text, and getAssetsJson parses that text. Any read or parse failure therefore ends as an
 * empty string or an empty JSON array, never an exception.
 */
package utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    private static AssetsUtil mInstance;

    /**
     * Lazily made single instance; synchronized so two threads can't each build one.
     */
    public static synchronized AssetsUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AssetsUtil();
        }
        return mInstance;
    }

    /**
     * @return the asset's text (UTF-8), or "" when it can't be read
     */
    public String getFromAssets(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at the end, so an asset of any length
            // fits.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the asset parsed as a JSON array, empty when missing or not an array
     */
    public JSONArray getAssetsJson(Context context, String fileName) {
        try {
            // A failed read gives "", which JSONArray rejects, so a missing asset also lands in
            // the empty-array branch.
            return new JSONArray(getFromAssets(context, fileName));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }
}
