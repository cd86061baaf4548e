/*
 * Builds and refreshes AlertDialogs for a caller's onCreateDialog and onPrepareDialog. It picks
 * the dialog's shape by a TYPE_ constant and reads the title, message, button labels, icon and
 * item resource from a Bundle under the KEY_ constants. Every create path returns a dialog from
 * AlertDialog.Builder, which is why the prepare helpers may cast to AlertDialog. The factory is
 * itself the listener for buttons that only close the dialog; the caller's listener is wired in
 * only by the message, menu and yes-no builders.
 */
package com.l99.wwere.dlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.l99.activitiy.R;

public class DialogFactory implements OnClickListener {

	public static final int TYPE_ALERT = 1;
	public static final int TYPE_ALERT2 = 2;
	public static final int TYPE_MESSAGE = 3;
	public static final int TYPE_MENU = 4;
	public static final int TYPE_YESNO = 5;
	public static final int TYPE_MEDAL_NOT_RELEASE = 6;

	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_POSITIVE = "position";
	public static final String KEY_NEGATIVE = "negative";
	public static final String KEY_ICON = "icon";
	public static final String KEY_ITEMS = "items";

	private Context mContext;

	public DialogFactory(Context context) {
		mContext = context;
	}

	/**
	 * Returns null for a type outside the six constants. No builder reads id, and the alert types
	 * ignore listener. For example, TYPE_ALERT2 builds the plain alert and then relabels its
	 * confirm button.
	 */
	public Dialog onCreateDialog(int id, Bundle args, int type,
			OnClickListener listener) {
		Dialog dialog = null;
		switch (type) {
		case TYPE_ALERT:
			dialog = this.createAlertDialog(id, args);
			break;
		case TYPE_ALERT2:
			dialog = this.createAlertDialog2(id, args);
			break;
		case TYPE_MESSAGE:
			dialog = this.createMessageDialog(id, args, listener);
			break;
		case TYPE_MENU:
			dialog = this.createMenuDialog(id, args, listener);
			break;
		case TYPE_YESNO:
			dialog = this.createYesNoDialog(id, args, listener);
			break;
		case TYPE_MEDAL_NOT_RELEASE:
			dialog = this.createMedalNotReleaseDialog(id, args, listener);
			break;
		}
		return dialog;
	}

	/**
	 * Only alert, message and yes-no dialogs are refreshed; menu and medal dialogs keep what they
	 * were created with. The dialog must come from onCreateDialog, because every helper casts it
	 * to AlertDialog.
	 */
	public void onPrepareDialog(int id, Dialog dialog, Bundle args, int type) {
		switch (type) {
		case TYPE_ALERT:
		case TYPE_ALERT2:
			prepareAlertDialog(id, dialog, args);
			break;
		case TYPE_MESSAGE:
			prepareMessageDialog(id, dialog, args);
			break;
		case TYPE_YESNO:
			prepareYesNoDialog(id, dialog, args);
			break;
		}
	}

	// 提示勋章未发布
	private Dialog createMedalNotReleaseDialog(int id, Bundle args,
			final OnClickListener listener) {
		// The content comes from the layout_medal_notrelease layout, not from args, and the single
		// button closes the dialog through onClick rather than through listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.operate_message));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		LayoutInflater factory = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = factory.inflate(R.layout.layout_medal_notrelease,
				null);
		builder.setView(textEntryView);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.operate_confirm2, this);
		return builder.create();
	}

	// 创建YesNo对话框
	private Dialog createYesNoDialog(int id, Bundle args,
			final OnClickListener listener) {
		// args must be non-null here, unlike in the other builders, because getString is called on
		// it directly. Both buttons report to the caller's listener, which tells them apart by
		// which.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(args.getString(KEY_TITLE));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(args.getString(KEY_MESSAGE));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.operate_confirm, listener);
		builder.setNegativeButton(R.string.operate_done, listener);
		return builder.create();
	}

	// 创建简单提示对话框
	private AlertDialog createAlertDialog(int id, Bundle args) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.operate_message));
		// The message is set to empty before the optional real one, so the dialog is built with a
		// message area that prepareAlertDialog can later fill.
		builder.setMessage("");
		if (args != null) {
			String message = args.getString(KEY_MESSAGE);
			if (message != null)
				builder.setMessage(message);
		}
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.operate_confirm, this);
		builder.setCancelable(false);

		return builder.create();
	}

	private AlertDialog createAlertDialog2(int id, Bundle args) {
		AlertDialog dialog = createAlertDialog(id, args);
		// setButton with a label and a listener replaces the positive button, so this dialog shows
		// operate_confirm2 instead of operate_confirm and still closes through onClick.
		dialog.setButton(mContext.getString(R.string.operate_confirm2), this);
		return dialog;
	}

	// 创建消息对话框
	private Dialog createMessageDialog(int id, Bundle args,
			final OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (args != null) {
			String str = args.getString(KEY_TITLE);
			if (str != null)
				builder.setTitle(str);
			str = args.getString(KEY_MESSAGE);
			if (str != null)
				builder.setMessage(str);
			else
				builder.setMessage("");
			str = args.getString(KEY_POSITIVE);
			if (str != null)
				builder.setPositiveButton(str, listener);
			else
				builder.setPositiveButton(R.string.operate_confirm, listener);
			str = args.getString(KEY_NEGATIVE);
			if (str != null)
				builder.setNegativeButton(str, listener);
			// -1 marks an absent icon: getInt returns it when KEY_ICON is missing, and then no
			// icon is set. Any other value is used as a drawable resource id.
			int n = args.getInt(KEY_ICON, -1);
			if (-1 != n) {
				builder.setIcon(n);
			}
		}
		builder.setCancelable(false);
		return builder.create();
	}

	// 创建菜单对话框
	private Dialog createMenuDialog(int id, Bundle args,
			final OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		if (args != null) {
			builder.setTitle(args.getString(KEY_TITLE));
			builder.setIcon(args.getInt(KEY_ICON));
			// KEY_ITEMS holds an array resource id. Tapping an item calls listener with that
			// item's index as which.
			builder.setItems(args.getInt(KEY_ITEMS), listener);
		}
		builder.setNegativeButton(R.string.operate_done, this);
		return builder.create();
	}

	// 更新消息对话框
	private void prepareMessageDialog(int id, Dialog dialog, Bundle args) {
		AlertDialog dlg = (AlertDialog) dialog;
		if (args != null) {
			// The message is replaced with whatever KEY_MESSAGE holds, even when the key is
			// absent, whereas prepareYesNoDialog keeps the old text in that case.
			dlg.setMessage(args.getString(KEY_MESSAGE));
		}
	}

	// 更新简单提示对话框
	private void prepareAlertDialog(int id, Dialog dialog, Bundle args) {
		AlertDialog dlg = (AlertDialog) dialog;
		if (args != null) {
			dlg.setMessage(args.getString(KEY_MESSAGE));
		}
	}

	private void prepareYesNoDialog(int id, Dialog dialog, Bundle args) {
		AlertDialog dlg = (AlertDialog) dialog;
		if (args != null) {
			String str = args.getString(KEY_TITLE);
			if (str != null)
				dlg.setTitle(str);
			str = args.getString(KEY_MESSAGE);
			if (str != null)
				dlg.setMessage(str);
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// Every button built with this factory as its listener ends here; it closes the dialog
		// whatever which is.
		dialog.dismiss();
	}
}
