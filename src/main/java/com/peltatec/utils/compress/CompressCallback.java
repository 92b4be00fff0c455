/*
 * Single-method callback with no arguments; success and failure look the same to it.
 */
package com.peltatec.utils.compress;

/**
 * Called on the main thread once ImageCompressor has finished with its file.
 */
public interface CompressCallback {
    void onComplete();
}
