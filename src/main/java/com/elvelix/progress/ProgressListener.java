package com.elvelix.progress;

/**
 * Told of the bytes read of a download.
 */
public interface ProgressListener {
    void onProgress(long progressBytes, long totalBytes, boolean done);
}
