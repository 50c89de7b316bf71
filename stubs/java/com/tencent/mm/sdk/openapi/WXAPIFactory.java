/*
 * Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi). Its IWXAPI
 * registers only when the WeChat app is installed, and hands a request to that app as an intent
 * with the image path, the text and the scene.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * This stub uses neither appId nor checkSignature, unlike the WeChat SDK, which registers the
     * app under appId and, when checkSignature is set, checks the installed WeChat app's
     * signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean mRegistered;

            @Override
            public boolean registerApp(String id) {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    mRegistered = true;
                } catch (PackageManager.NameNotFoundException e) {
                    mRegistered = false;
                }
                return mRegistered;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (!mRegistered && !registerApp(null)) {
                    return false;
                }
                Intent intent = new Intent("com.tencent.mm.sdk.SEND");
                intent.setPackage(WECHAT_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("transaction", req.transaction);
                intent.putExtra("scene", req.scene);
                intent.putExtra("description", req.message.description);
                intent.putExtra("thumb", req.message.thumbData);
                if (req.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("image_path", ((WXImageObject) req.message.mediaObject).imagePath);
                }
                context.startActivity(intent);
                return true;
            }
        };
    }
}
