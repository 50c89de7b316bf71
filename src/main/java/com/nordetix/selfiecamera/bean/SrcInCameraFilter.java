/*
 * Camera filter whose build step adds one blend stage after all the stages its parent builds; that
 * stage uses SrcInBlendFilter with the bitmap given to setSrcInBitmap.
 */
package com.nordetix.selfiecamera.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordetix.filter.opengl.OpenGLBlendFilter;
import com.nordetix.filter.opengl.OpenGLFilter;
import com.nordetix.filter.opengl.filter.SrcInBlendFilter;

import java.io.IOException;

import org.json.JSONException;

public class SrcInCameraFilter extends CameraFilterSimple {

    private Bitmap mSrcInBitmap;

    public SrcInCameraFilter(int id, CameraFilterData data) {
        super(id, data);
    }

    @Override
    protected OpenGLFilter[] buildFilters(Context context)
            throws IOException, JSONException {
        OpenGLFilter[] filters = super.buildFilters(context);
        OpenGLFilter[] withMask = new OpenGLFilter[filters.length + 1];
        System.arraycopy(filters, 0, withMask, 0, filters.length);
        OpenGLBlendFilter mask = new OpenGLBlendFilter(
                SrcInBlendFilter.class);
        // The bitmap is read here at build time, so setSrcInBitmap must come first; a later call
        // does not reach an already built mask.
        mask.setBlendBitmap(mSrcInBitmap);
        withMask[withMask.length - 1] = mask;
        return withMask;
    }

    public void setSrcInBitmap(Bitmap bm) {
        mSrcInBitmap = bm;
    }
}
