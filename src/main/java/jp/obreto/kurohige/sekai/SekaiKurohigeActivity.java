/*
 * Activity that adds no behaviour of its own; creation is handled entirely by SKGameActivity.
 */
package jp.obreto.kurohige.sekai;

import android.os.Bundle;

public class SekaiKurohigeActivity extends SKGameActivity
{
	/**
	 * 全体の初期化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
