/*
 * Application subclass that holds process-wide static fields: a context slot, an integer starting
 * at zero, two string defaults and a flag.
 */
package jp.obreto.kurohige.sekai;

import android.app.Application;
import android.content.Context;

public class KurohigeApplication extends Application {
	public static Context m_context;
	public static int m_vol = 0;
	
	public static String m_strAcceptLanguage = "ja-jp";
	public static String m_strSKClientName = "Kurohige";
	public static boolean m_bWithDraw = false;
}
