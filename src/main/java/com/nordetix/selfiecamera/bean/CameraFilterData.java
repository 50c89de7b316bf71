package com.nordetix.selfiecamera.bean;

import com.nordetix.filter.opengl.filter.BlendFilter;
import com.nordetix.filter.opengl.filter.DarkenBlendFilter;

/**
 * The asset names of one filter (null for an absent image) and the blend class of its shadow.
 */
public class CameraFilterData {

	private final String mLookupPic;
	private final String mShadowPic;
	private final String mLomoPic;
	private Class<? extends BlendFilter> mShadowClass = DarkenBlendFilter.class;

	public CameraFilterData(String lookupPic, String shadowPic, String lomoPic) {
		mLookupPic = lookupPic;
		mShadowPic = shadowPic;
		mLomoPic = lomoPic;
	}

	public String getLookupPic() {
		return mLookupPic;
	}

	public String getShadowPic() {
		return mShadowPic;
	}

	public String getLomoPic() {
		return mLomoPic;
	}

	public Class<? extends BlendFilter> getShadowClass() {
		return mShadowClass;
	}

	public void setShadowClass(Class<? extends BlendFilter> shadowClass) {
		mShadowClass = shadowClass;
	}
}
