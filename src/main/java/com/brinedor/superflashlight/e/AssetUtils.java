/*
 * Loads an asset fully into a string and keeps it by name in a static map. Both methods share the
 * class lock, so a read and cleanUp never interleave.
 */
package com.brinedor.superflashlight.e;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads text assets. Each asset is read once and kept until cleanUp releases it.
 */
public class AssetUtils {

    /**
     * Keyed by asset name and held for the life of the process until cleanUp.
     */
    private static final Map<String, String> cache = new HashMap<>();

    /**
     * Returns the whole text of the asset, read as UTF-8. A missing asset throws IOException.
     */
    public static synchronized String readAsset(Context context, String name) throws IOException {
        String text = cache.get(name);
        if (text == null) {
            InputStream in = context.getAssets().open(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks; read returns -1 at the end of the stream.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoded once over the whole byte array, so a multi-byte character split across
                // two chunks stays whole.
                text = out.toString("UTF-8");
            } finally {
                in.close();
            }
            // Only a successful read is cached. An exception leaves the name absent, so the next
            // call tries again.
            cache.put(name, text);
        }
        return text;
    }

    /**
     * The context is not read.
     */
    public static synchronized void cleanUp(Context context) {
        cache.clear();
    }
}
