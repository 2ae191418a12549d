package org.RalveDex.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

// ネイティブ側から呼ばれるダイアログの表示管理クラス
public class RalveDexDialogManager {
	/**
	 * Posts an AlertDialog through hdr. okButton null makes a one-button dialog. With strUrl, the OK
	 * button opens it, or the only button when there is no OK button. With shouldCallback, the
	 * pressed button (0 cancel, 1 OK) is reported to native code.
	 */
	public static void showDialog(Handler hdr, final Context context, final String title, final String message,
			final String cancelButton, final String okButton, final String strUrl, final boolean shouldCallback)
	{
		hdr.post(new Runnable() { public void run() {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setCancelable(false);
			alert.setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(okButton == null && strUrl != null){
						RalveDexActivity.openUrl(strUrl);
					}
					if(shouldCallback){
						RalveDexDialogNative.didClickButton(0);
					}
				}
			});
			if(okButton != null){
				alert.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(strUrl != null){
							RalveDexActivity.openUrl(strUrl);
						}
						if(shouldCallback){
							RalveDexDialogNative.didClickButton(1);
						}
					}
				});
			}
			alert.show();
		}});
	}
}
