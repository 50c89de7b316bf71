package com.nordetix.selfiecamera.infs;

/**
 * Interface definition for a callback to be invoked when preparation is complete.
 */
public interface OnPreparedListener {
    /**
     * Called when preparation is complete.
     */
    public void onPrepared();
}
