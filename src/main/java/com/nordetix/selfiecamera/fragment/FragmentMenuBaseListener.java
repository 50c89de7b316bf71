/*
 * Callback a host activity implements so menu fragments can ask to be closed.
 */
package com.nordetix.selfiecamera.fragment;

public interface FragmentMenuBaseListener {
    void onClose(int type);
}
