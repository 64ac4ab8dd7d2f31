/*
 * Wraps the platform AlertDialog.Builder so a caller shows a one-button dialog in one call; every
 * call builds and shows a new dialog and keeps nothing.
 */
package com.symbol.batterymanager;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a platform dialog with a title, a message and one OK button that closes it. The listener,
 * when not null, is called for that button.
 */
public class AlertDialog {

	public void showDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
		new android.app.AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}
}
