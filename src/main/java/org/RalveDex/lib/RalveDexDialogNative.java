package org.RalveDex.lib;

// ダイアログで押されたボタンをネイティブ側へ通知するメソッドを定義
public class RalveDexDialogNative {
	/**
	 * nButton is 0 for the cancel button and 1 for the OK button.
	 */
	public static native void didClickButton(final int nButton);
}
