/*
 * Shows a confirmation dialog whose message and positive label depend on an id in the fragment
 * arguments, OPEN_ID for turning the helper on and CLOSE_ID for turning it off. Both buttons route
 * to abstract callbacks that subclasses implement.
 */
package com.jalmeria.floatutils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

@SuppressLint("InflateParams")
public abstract class NotifyDialogFragment extends DialogFragment {

	public static final int OPEN_ID = 1;
	public static final int CLOSE_ID = 2;
	public static final String ARGUMENT_DIALOG_ID = "argument_id";
	/**
	 * Cached in onCreate and read later in onCreateDialog.
	 */
	private Bundle mArgument;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArgument = getArguments();
	}

	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Allows state loss, so calling show after the activity has saved its state does not
		// throw, though the dialog may not survive a restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without arguments the open dialog is shown; arguments lacking the key give 0, which
		// matches no case and leaves a dialog with only a title.
		int id = OPEN_ID;
		if (mArgument != null) {
			id = mArgument.getInt(ARGUMENT_DIALOG_ID);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("生活小助手");
		// Shared by both variants, since cancel does the same in each.
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				negativeButtonClicked();
			}

		};
		switch (id) {
		case OPEN_ID:
			builder.setMessage("打开生活小助手，方便生活每一天");
			builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					positiveButtonClicked();
				}

			});
			builder.setNegativeButton("取消", negativeListener);
			break;
		case CLOSE_ID:
			builder.setMessage("确定要关闭生活小助手吗？关闭之后，生活小助手将不会在桌面显示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					positiveButtonClicked();
				}

			});
			builder.setNegativeButton("取消", negativeListener);
			break;
		}
		return builder.create();
	}

	public abstract void negativeButtonClicked();

	public abstract void positiveButtonClicked();
}
