package jp.obreto.kurohige.sekai;

/**
 * One of the player's knives. The server accepts each id for one stab only.
 */
public class SKKnife
{
	public String m_strKnifeID;

	public SKKnife(String strKnifeID)
	{
		m_strKnifeID = strKnifeID;
	}
}
