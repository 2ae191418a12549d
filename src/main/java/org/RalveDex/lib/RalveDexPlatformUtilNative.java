/*
 * Exposes one native method that hands a resource path string to native code.
 */
package org.RalveDex.lib;

// C++側で実装されるネイティブメソッドを定義
public class RalveDexPlatformUtilNative {
	public static native void setResourcePath(final String strPath);
}
