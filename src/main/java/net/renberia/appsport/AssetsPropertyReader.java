package net.renberia.appsport;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a .properties file from the app's assets.
 */
public class AssetsPropertyReader {

    private Context context;

    public AssetsPropertyReader(Context context) {
        this.context = context;
    }

    /**
     * The named assets file as Properties; empty if it cannot be read.
     */
    public Properties getProperties(String name) {
        // Returned as is when the asset is missing or unreadable, so callers get an empty set and
        // never null.
        Properties properties = new Properties();
        try {
            InputStream inputStream = context.getAssets().open(name);
            try {
                properties.load(inputStream);
            } finally {
                // Closes the asset stream even when load throws.
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e("AssetsPropertyReader", "Lecture impossible de " + name, e);
        }
        return properties;
    }
}
