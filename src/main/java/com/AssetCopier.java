/*
 * Copies an input stream into a file at a path, overwriting it, in 8192-byte chunks, and closes
 * both streams when the copy ends or fails.
 */
package com;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream, such as an asset, to a file.
 */
public class AssetCopier {

    private final InputStream in;
    private final String path;

    public AssetCopier(InputStream in, String path) {
        this.in = in;
        this.path = path;
    }

    public void copy() throws IOException {
        // Binding in as a resource means copy closes the stream the caller passed in.
        try (InputStream source = in; OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = source.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
