/*
 * Shows a titleless dialog from the dialog_pick_face_picture layout and passes a tap on its OK
 * button to the listener given to setPickFacePictureDialogListener.
 */
package com.nordetix.selfiecamera.flagface.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.nordetix.selfiecamera.R;

/**
 * The first-time prompt before the album opens: it says what photo to pick; its button reports
 * onDialogOkClick.
 */
public class PickFacePictureDialog extends Dialog {

    public interface PickFacePictureDialogListener {
        void onDialogOkClick();
    }

    private PickFacePictureDialogListener mListener;

    public PickFacePictureDialog(Context context) {
        super(context);
    }

    /**
     * The listener may be set before or after the dialog is shown, because the click handler reads
     * mListener only at tap time.
     */
    public void setPickFacePictureDialogListener(PickFacePictureDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs requestWindowFeature before setContentView and throws if the content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_face_picture);
        findViewById(R.id.btn_pick_face_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap does nothing, and this handler does not dismiss the
                // dialog itself.
                if (mListener != null) {
                    mListener.onDialogOkClick();
                }
            }
        });
    }
}
