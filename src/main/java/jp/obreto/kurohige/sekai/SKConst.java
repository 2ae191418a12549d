/*
 * Builds each server address from one base that is read once, when the class is first initialized,
 * so "sekai.url" has to be set before any code first touches SKConst; a later change of the
 * property leaves every address as it was.
 */
package jp.obreto.kurohige.sekai;

/**
 * Addresses of the server calls. All hang off one setting, the system property "sekai.url", so a
 * run can point them at another server.
 */
public class SKConst
{
	public final static String URL_BASE					= System.getProperty("sekai.url", "http://sekai.example");

	public final static String URL_REGIST				= URL_BASE + "/regist";
	public final static String URL_STATUS				= URL_BASE + "/status";
	public final static String URL_GET					= URL_BASE + "/get";
	public final static String URL_STAB					= URL_BASE + "/stab";
	public final static String URL_CMT_SET				= URL_BASE + "/cmt_set";
	public final static String URL_CMT_GET				= URL_BASE + "/cmt_get";
	public final static String URL_RESET				= URL_BASE + "/reset";
	public final static String URL_CLIENT_SET			= URL_BASE + "/client_set";
	public final static String URL_CHAMP_GET			= URL_BASE + "/champ_get";
	public final static String URL_OFFICIAL_CMT_GET		= URL_BASE + "/official_cmt_get";
	public final static String URL_OME_SET				= URL_BASE + "/ome_set";
	public final static String URL_OME_GET				= URL_BASE + "/ome_get";
	public final static String URL_INVITE				= URL_BASE + "/invite";
	public final static String URL_CHECKPRESENT			= URL_BASE + "/checkpresent";
	public final static String URL_WITHDRAW				= URL_BASE + "/withdraw";
	public final static String URL_AD					= URL_BASE + "/ad";
}
