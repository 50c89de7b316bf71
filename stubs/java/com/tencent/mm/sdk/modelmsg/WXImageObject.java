/*
 * Stand-in for the old WeChat SDK's WXImageObject (com.tencent.mm.sdk.modelmsg).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
