/*
 * Exposes one native method that tells native code the Sekai has ended.
 */
package org.RalveDex.lib;

// Sekaiの終了をネイティブ側へ通知するメソッドを定義
public class RalveDexSekaiKurohigeNative {
	public static native void didEndSekai();
}
