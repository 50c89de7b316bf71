/*
 * Stand-in for the ad SDK's AdInfo (phot.woo.mdm): one advertised app. The stand-in AppConnect
 * never hands one out.
 */
package phot.woo.mdm;

import android.graphics.Bitmap;

public class AdInfo {
    private String adId;
    private String adName;
    private String adText;
    private String adPackage;
    private Bitmap adIcon;

    public AdInfo(String adId, String adName, String adText, String adPackage, Bitmap adIcon) {
        this.adId = adId;
        this.adName = adName;
        this.adText = adText;
        this.adPackage = adPackage;
        this.adIcon = adIcon;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdText() {
        return adText;
    }

    public String getAdPackage() {
        return adPackage;
    }

    public Bitmap getAdIcon() {
        return adIcon;
    }
}
