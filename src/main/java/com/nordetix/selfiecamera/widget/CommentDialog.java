package com.nordetix.selfiecamera.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nordetix.selfiecamera.R;

/**
 * The rate-to-unlock dialog: asks for a rating in the store, which unlocks the locked filters.
 * The listener hears the button: 1 is rate, 0 is later.
 */
public class CommentDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private OnCommentDialogButtonClickListener mListener;

	public CommentDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.comment_dialog_msg));
		setButton(BUTTON_POSITIVE, context.getString(R.string.comment_dialog_rate), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.comment_dialog_later), this);
	}

	public void setOnCommentDialogButtonClickListener(OnCommentDialogButtonClickListener l) {
		mListener = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			mListener.onCommentButtonClicked(which == BUTTON_POSITIVE ? 1 : 0, this);
		}
	}

	public interface OnCommentDialogButtonClickListener {
		void onCommentButtonClicked(int which, CommentDialog dialog);
	}
}
