package com.nordetix.cropper;

public final class R {
	public static final class attr {
		public static final int aspectRatioX = 0x7f01003f;

		public static final int aspectRatioY = 0x7f010040;

		public static final int fixAspectRatio = 0x7f01003e;

		public static final int guidelines = 0x7f01003d;

		public static final int imageResource = 0x7f010041;

		public static final int rotateImage = 0x7f010042;
	}

	public static final class color {
		public static final int black_translucent = 0x7f0d0014;
	}

	public static final class dimen {
		public static final int eye_ball_radius = 0x7f080066;
		public static final int joint_size = 0x7f080071;
		public static final int rotate_image_size = 0x7f08008a;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f0201c2;
		public static final int ic_rotate = 0x7f0201de;
	}

	public static final class id {
		public static final int CropOverlayView = 0x7f0e00f1;
		public static final int ImageView_image = 0x7f0e00f0;
		public static final int off = 0x7f0e0022;
		public static final int on = 0x7f0e0023;
		public static final int onTouch = 0x7f0e0024;
	}

	public static final class string {
		public static final int app_name = 0x7f070033;
	}

	public static final class layout {
		public static final int crop_image_view = 0x7f030038;
	}
	
	public static final class style
	{
		public static final int AppBaseTheme=0x7f090003;
		public static final int AppTheme=0x7f09007a;
	}

	public static final class styleable {
		  public static final int CropImageView_guidelines = 0;
		  public static final int CropImageView_fixAspectRatio = 1;
		  public static final int CropImageView_aspectRatioX = 2;
		  public static final int CropImageView_aspectRatioY = 3;
		  public static final int CropImageView_imageResource = 4;
		  public static final int CropImageView_rotateImage = 5;
		  public static final int[] CropImageView = {
			  R.attr.guidelines,
		  		R.attr.fixAspectRatio,
		  		R.attr.aspectRatioX,
		  		R.attr.aspectRatioY, 
		  		R.attr.imageResource,
		  		R.attr.rotateImage
		  };
	}
	
}
