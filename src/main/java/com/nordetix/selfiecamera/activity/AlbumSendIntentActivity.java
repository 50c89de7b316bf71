package com.nordetix.selfiecamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A screen that shows nothing and hands on. With "from_page" (the result screen's back to
 * capture) it returns to the camera, closing the screens above it; an image that another app
 * sends (ACTION_SEND image/*) goes on to the editor, which decodes EXTRA_STREAM.
 */
public class AlbumSendIntentActivity extends BaseActivity {
    public static final String PARAM_KEY_FROM_PAGE = "from_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (intent.hasExtra(PARAM_KEY_FROM_PAGE)) {
            Intent camera = new Intent(this, MainActivity.class);
            camera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(camera);
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && image != null) {
            Intent edit = new Intent(this, ImagePostProductionActivity.class);
            edit.putExtra(Intent.EXTRA_STREAM, image);
            startActivity(edit);
        }
        finish();
    }
}
