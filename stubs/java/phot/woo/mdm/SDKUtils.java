/*
 * Stand-in for the ad SDK's SDKUtils (phot.woo.mdm): tells whether the device has a network.
 */
package phot.woo.mdm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDKUtils {
    private Context mContext;

    public SDKUtils(Context context) {
        mContext = context;
    }

    public boolean isConnect() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
