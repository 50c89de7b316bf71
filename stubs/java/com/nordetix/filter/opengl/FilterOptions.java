/*
 * Stand-in for the OpenGL ES renderer's FilterOptions: keeps the shader decoder it is given and
 * never calls it (the stand-in reads no shader).
 */
package com.nordetix.filter.opengl;

import com.nordetix.filter.opengl.filter.ShaderDecoder;

public class FilterOptions {

    private final ShaderDecoder mShaderDecoder;

    private FilterOptions(ShaderDecoder decoder) {
        mShaderDecoder = decoder;
    }

    public static class Builder {
        private ShaderDecoder mDecoder;

        public Builder setShaderDecoder(ShaderDecoder decoder) {
            mDecoder = decoder;
            return this;
        }

        public FilterOptions build() {
            return new FilterOptions(mDecoder);
        }
    }
}
