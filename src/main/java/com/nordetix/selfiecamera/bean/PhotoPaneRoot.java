/*
 * Describes a whole layout: the output aspect ratio, the array of panes that PanePhotoCache fills,
 * and an optional emoji, preview name and preview offset. The constructor keeps the given pane
 * array, and getPanes returns that same array.
 */
package com.nordetix.selfiecamera.bean;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;

import com.nordetix.selfiecamera.R;

import java.io.Serializable;

public class PhotoPaneRoot implements Serializable {
    private static final long serialVersionUID = 1L;
    private float ratio;
    private PhotoPane[] panes;
    private String emoji;
    private String preview;// preview thumbnail
    private float mPreviewOffset;

    public PhotoPaneRoot(float ratio, PhotoPane... panes) {
        super();
        this.ratio = ratio;
        this.panes = panes;
    }
    
    public float getPreviewOffset() {
		return mPreviewOffset;
	}
    
    public void setPreviewOffset(float previewOffset) {
		this.mPreviewOffset = previewOffset;
	}

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public PhotoPane[] getPanes() {
        return panes;
    }

    public void setPanes(PhotoPane[] panes) {
        this.panes = panes;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * The preview names a drawable resource in package pkg, and the same resource serves the
     * selected and every other state; an empty or null name falls back to the launcher icon. A
     * name with no match yields id 0, for which getDrawable throws.
     */
    public Drawable getPreviewDrawable(Resources res, String pkg) {
        Drawable drawable;
        if (!TextUtils.isEmpty(preview)) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected},
                    res.getDrawable(res.getIdentifier(preview, "drawable", pkg)));
            states.addState(StateSet.WILD_CARD,
                    res.getDrawable(res.getIdentifier(preview, "drawable", pkg)));
            drawable = states;
        } else {
            drawable = res.getDrawable(R.drawable.ic_launcher);
        }
        return drawable;
    }
}
