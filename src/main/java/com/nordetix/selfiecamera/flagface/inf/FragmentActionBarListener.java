/*
 * Callback through which a fragment asks its host to show or hide the action bar.
 */
package com.nordetix.selfiecamera.flagface.inf;

import android.support.v4.app.Fragment;

public interface FragmentActionBarListener {
    void setActionBarVisiable(boolean isVisiable, Fragment fragment);
}
