/*
 * Two static native hooks, one for each Android key the game forwards.
 */
package org.RalveDex.lib;

// Androidのキー操作をネイティブ側へ通知するメソッドを定義
public class RalveDexAndroidNative {
	public static native void onBack();
	public static native void onMenu();
}
