/*
 * Shows a privacy-policy confirmation screen and returns a result code to the activity that
 * started it. The screen is laid out on a 640-wide design grid, scaled to the display width. The
 * int extra "SekaiPrivacyType" picks the mode: 0 is first-time consent, where either button
 * finishes at once. 1 is withdrawal confirmation, where agreeing finishes with 0 and disagreeing
 * asks again, then calls SKAPI.withdraw on a worker thread behind a progress dialog. The worker
 * thread posts its outcome back through m_hdr, which is created with the activity and so runs on
 * the UI thread.
 */
package jp.obreto.kurohige.sekai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

public class SKPrivacyActivity extends Activity 
{
	// 表示タイプ（0:初回確認、1:退会確認）
	private int		type;
	// レイアウト制御
	private NSLayout	baseLayout;
	/**
	 * Display width divided by the 640 design width; a 720-pixel-wide display gives 1.125, and
	 * every design coordinate below is multiplied by it.
	 */
	private double		scale;
	
	// 退会中進行ダイアログ
	ProgressDialog		dialogWithdrawing = null;
	// スレッド制御
	Handler				m_hdr = new Handler();

	/**
	 * 画面生成
	 * 
	 * @param savedInstanceState
	 */
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	// タイトルは表示しない
    	requestWindowFeature(Window.FEATURE_NO_TITLE );
    	
		// Intent受け取り
		Intent intent = getIntent();
		// 対象項目
		type = intent.getIntExtra( "SekaiPrivacyType", 0 );
		
		// ベースのレイアウト作成
		baseLayout = new NSLayout( this );
		
		// スケールを求める
    	WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display disp = windowmanager.getDefaultDisplay();
    	int width = disp.getWidth();
    	// 基準幅640
    	scale = (double)width / 640.0;
    	int height = disp.getHeight();
    	// Subtracts about 50 design units for the status bar, then tests the aspect ratio. A
    	// 600x800 display (scale 0.9375) gives (800-46.9)/600 ≈ 1.26, so it goes fullscreen. A
    	// 720x1280 display gives ≈ 1.70, so it keeps the status bar and fills the area below the
    	// 960-tall splash with the bottom background.
    	if( ( height - 50*scale ) / width < 1.5 )
    	{
    		// ステータスバーを非表示
    		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    	}
    	else
    	{
    		// 下部の背景
    		ImageView imgUnderBG = NSCommon.makeImage( 
    				this, 
    				R.drawable.sk_r_common_back, Bitmap.Config.RGB_565 );
    		// ステータスを考慮して配置
    		baseLayout.addSubView(
    				scale, 
    				640, 300, 
    				0, 960, 
    				imgUnderBG );
    	}
    	
		// スプラッシュ画像
		ImageView imageViewSplash = new ImageView( this );
		imageViewSplash.setImageResource( R.drawable.sk_r_splash );
		baseLayout.addSubView(
				scale, 
				640, 960, 
				0, 0, 
				imageViewSplash );
		
		// タイトル
		ImageView imageViewSplashTitle = new ImageView( this );
		imageViewSplashTitle.setImageResource( R.drawable.sk_r_title );
		baseLayout.addSubView(
				scale, 
				600, 121, 
				20, 280, 
				imageViewSplashTitle );

		// 小さな黒髭
		ImageView imageViewKurohigeMini = new ImageView( this );
		imageViewKurohigeMini.setScaleType( ImageView.ScaleType.MATRIX );
		
		// 読み込んで、リサイズする。
		Bitmap bmpMini = BitmapFactory.decodeResource(getResources(), R.drawable.sk_r_kurohige_mini);
		float miniW = bmpMini.getWidth(),
				miniH = bmpMini.getHeight();
		// Makes the bitmap's width 44*scale pixels; an 88-wide bitmap at scale 1.5 gets factor
		// 0.75 and ends up 66 pixels wide.
		float miniscale = 44f / miniW * (float)scale;
		Matrix mtx = new Matrix();
		mtx.setScale( miniscale, miniscale );
		Bitmap bmpMiniNew = Bitmap.createBitmap( 
				bmpMini, 
				0, 0,
				(int)miniW, (int)miniH,
				mtx, 
				true);
		imageViewKurohigeMini.setImageBitmap( bmpMiniNew );
		// Sizes and positions are already multiplied by scale here, so 1.0 is passed to avoid
		// scaling them twice.
		baseLayout.addSubView(
				1.0, 
				(int)(44*scale), (int)(36*scale), 
				(int)(298*scale), (int)(38*scale),
				imageViewKurohigeMini );
		
		// 背景の白枠
		ImageView imageBoardBack = new ImageView( this );
		imageBoardBack.setImageResource( R.drawable.sk_r_privacy_back );
		baseLayout.addSubView(
				scale, 
				524, 674,
				58, 142,
				imageBoardBack );
		
		// フォントサイズ
		float diff = 13f;
		// Text size is diff*scale in scaled pixels, so from scale 1.5 up the base drops to 7:
		// scale 1.5 gives 10.5 instead of 19.5.
		if( 1.5 <= scale ) diff = 7;
		
		// 確認
		TextView textTitle = new TextView( this );
		textTitle.setText( getString( R.string.title_privacy_confirm ) );
		textTitle.setTextColor( Color.BLACK );
		textTitle.setTextSize( (float)(diff*scale) );
		textTitle.setGravity( Gravity.CENTER );
		baseLayout.addSubView( 
				scale, 
				476, 84, 
				82, 232, 
				textTitle );

		// 内容
		TextView textInfo = new TextView( this );
		// Web URLs in the message become tappable links.
		textInfo.setAutoLinkMask( Linkify.WEB_URLS );
		if( type == 0 )
			textInfo.setText( getString( R.string.message_privacy_comfirm_first ) );
		else
			textInfo.setText( getString( R.string.message_privacy_comfirm ) );
		textInfo.setTextColor( Color.BLACK );
		textInfo.setTextSize( (float)(diff*scale) );
		// Wrapping the text in a scroll view keeps a long message inside the 402x304 area.
		ScrollView scroll = new ScrollView( this );
		scroll.addView( textInfo );
		baseLayout.addSubView( 
				scale, 
				402, 304, 
				120, 308, 
				scroll );
		
		// 同意しない
		NSImageButton imgBtnNo = new NSImageButton( 
				this,
				R.drawable.sk_r_privacy_button_no,
				new NSImageButton.TouchUpListener(){
					public void onClick(View view) {
						onDisagree();
					}
		});
		baseLayout.addSubView( 
				scale, 
				228, 82, 
				82, 694, 
				imgBtnNo );
		
		// 同意する
		NSImageButton imgBtnYes = new NSImageButton( 
				this,
				R.drawable.sk_r_privacy_button_yes,
				new NSImageButton.TouchUpListener(){
					public void onClick(View view) {
						onAgree();
					}
		});
		baseLayout.addSubView( 
				scale, 
				228, 82, 
				330, 694, 
				imgBtnYes );
		
		// レイアウト
		this.setContentView(baseLayout);
	}

	/** 同意する */
	public void onAgree() 
	{
		// A type other than 0 or 1 does nothing and the screen stays open.
		if( type == 0 )
		{
			setResult(1, new Intent());
			finish();
		}
		else if( type == 1 )
		{
			// In withdrawal mode, agreeing means staying a member and returns 0, the same code a
			// first-time refusal returns.
			setResult(0, new Intent());
			finish();
		}
	}

	/** 同意しない */
	public void onDisagree() 
	{
		if( type == 0 )
		{
			setResult(0, new Intent());
			finish();
		}
		else if( type == 1 )
		{
			// Withdrawal mode asks once more before withdrawing.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.confirm));
			alert.setMessage(getString(R.string.message_privacy_alert));
			// いいえ
			alert.setPositiveButton(
					getString(R.string.no),
					new DialogInterface.OnClickListener() {
						// The "no" choice only closes the dialog.
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
						}
					});
			// はい（退会する）
			alert.setNegativeButton(
					getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							// The "yes" choice sits on the negative button and starts the
							// withdrawal.
							onWithDraw();
						}
					});
			alert.setCancelable(true);
			// 表示
			alert.create().show();
		}
	}
	
	/**
	 * 退会
	 */
	private void onWithDraw()
	{
		// 退会中ダイアログを表示
		dialogWithdrawing = new ProgressDialog( this );
		dialogWithdrawing.setMessage(getString( R.string.title_privacy_delete ));
		// Not cancelable, so the dialog stays up until the worker posts dismissProgress.
		dialogWithdrawing.setCancelable(false);
		dialogWithdrawing.show();
		
		// スレッドを開始する。
		final Thread t = new Thread( new Runnable() 
		{
			public void run() 
			{
				procWithDraw();
			}
		});
		// The API call runs off the UI thread.
		t.start();
	}
	
	/**
	 * 退会処理
	 */
	private void procWithDraw()
	{
		// Runs on the worker thread, so all UI work below is posted to m_hdr rather than done
		// directly.
		boolean bSuccess = false;

		SharedPreferences pref = getSharedPreferences( "SKPreference", MODE_PRIVATE );
		// The stored key may be null if none was saved; it is passed to withdraw unchanged. Any
		// non-null map counts as success.
		if( pref != null )
		{
			// キーを指定して退会APIを呼び出す
			Map<String, Object> mapWithdraw = 
					SKAPI.withdraw(pref.getString( SKAPI.KEY_KEY, null ) );
			// 取得
			if( mapWithdraw != null )
			{
				// 成功
				bSuccess = true;
				
				// プリファレンスから削除
				SharedPreferences.Editor editor = pref.edit();
				// Clearing the key, the invite code and the PrivacyAgree flag removes the stored
				// membership; commit writes synchronously, which is acceptable off the UI thread.
				editor.remove( SKAPI.KEY_KEY );
				editor.remove( SKAPI.KEY_INVITECODE );
				editor.remove( "PrivacyAgree" );
				editor.commit();
			}
		}
		
		// 後処理
		// 進行ダイアログを閉じる
		m_hdr.post( new Runnable() 
		{
			// Posts run in order, so the progress dialog closes before the error dialog appears or
			// the activity finishes.
			public void run() 
			{
				dismissProgress();
			}
		});
		
		// 結果に応じ
		if( ! bSuccess )
		{
			// ダイアログ
			m_hdr.post(new Runnable()
			{
				public void run()
				{
					faildWithDraw();
				}
			});
		}
		else
		{
			// 成功
			m_hdr.post( new Runnable() 
			{
				public void run() 
				{
					successWithDraw();
				}
			});
		}
	}
	
	/**
	 * ダイアログ表示解除
	 */
	private void dismissProgress()
	{
		// The null check and reset make a second call harmless.
		if( dialogWithdrawing != null )
		{
			dialogWithdrawing.dismiss();
			dialogWithdrawing = null;
		}
	}
	
	/**
	 * 退会失敗
	 */
	private void faildWithDraw()
	{
		// 失敗
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle( getString( R.string.error ) );
		alert.setMessage( getString( R.string.message_privacy_alert_error ) );
		// A null listener means OK only closes the alert, and the activity stays open for another
		// try.
		alert.setPositiveButton("OK", null);
		alert.show();
	}

	/**
	 * 退会成功
	 */
	private void successWithDraw()
	{
		// 成功
		setResult(1, new Intent());
		// Returns 1, the same code as first-time agreement; the caller knows which mode it
		// started.
		finish();
	}
}
