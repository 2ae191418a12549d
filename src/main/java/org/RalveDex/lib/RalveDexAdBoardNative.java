/*
 * A single static native hook, with its body in native code.
 */
package org.RalveDex.lib;

// 広告の作成完了をネイティブ側へ通知するメソッドを定義
public class RalveDexAdBoardNative {
	public static native void didMadeAd();
}
