/*
 * Stand-in for the ad SDK's AppConnect (phot.woo.mdm), which no registry serves. It has no ad
 * network behind it: it offers no ads, shows nothing and downloads nothing.
 */
package phot.woo.mdm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppConnect {
    private static AppConnect sInstance;

    public static synchronized AppConnect getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConnect();
        }
        return sInstance;
    }

    public void initPopAd(Context context) {
    }

    public void initAdInfo() {
    }

    public void showPopAd(Context context) {
    }

    public void showOffers(Context context) {
    }

    /**
     * The ads loaded for a custom list: none.
     */
    public List<AdInfo> getAdInfoList() {
        return new ArrayList<AdInfo>();
    }

    public void downloadAd(Context context, String adId) {
    }
}
