/*
 * Runs the barrel screen on the UI thread, while every server call runs on a new thread and posts
 * its result back through m_hdr. start and loadTaru chain registration, present knives, barrel
 * status and hole data; showTaru then builds SKGameGLSurfaceView and starts m_runTimer, which
 * ticks once a second to update the clock, turn champions and comments, and poll the holes.
 * SKAPI.get refills the m_holes array, which the view shares. Callbacks from the view drive the
 * scenes: fly leads to celebrate and then ending, and someone-fly leads to bless, after which the
 * barrel is reloaded.
 */
package jp.obreto.kurohige.sekai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Map;

import jp.adlantis.android.AdlantisView;

import mediba.ad.sdk.android.openx.iconad.MasIconAdView;

/**
 * The world barrel screen. It asks for consent the first time, registers with the server, loads
 * the barrel into SKGameGLSurfaceView, lets the player scroll it and stab holes with their knives,
 * and follows the view's animations to the next scene.
 */
public class SKGameActivity extends Activity implements SKGameGLSurfaceViewInterface
{
	// 広告の種類（RalveDexActivityから渡される）
	private static final int AD_TYPE_ADMOB		= 1;
	private static final int AD_TYPE_MEDIBAAD	= 2;
	private static final int AD_TYPE_ADLANTIS	= 3;
	// 画面の呼び出し
	private static final int REQUEST_PRIVACY	= 0;
	private static final int REQUEST_WITHDRAW	= 1;
	private static final int MENU_WITHDRAW		= 0;
	// 樽の幅（ブロック数）と一段の穴数（1ブロック 5x4 穴）
	private static final int TARU_BLOCK_X		= 20;
	private static final int TARU_BLOCK_HOLES	= 400;
	// 村人とコメントをめくる間隔（秒）
	private static final int NEXT_PEOPLE_SEC	= 5;
	// スタッフロールの長さ（ミリ秒）
	private static final int STAFFROLL_MSEC		= 15000;

	// 穴の状態（SKGameGLSurfaceViewが参照する）
	public SKHole[] m_holes;

	// 効果音
	private static SoundPool s_soundPool = null;
	/**
	 * Maps each raw resource id to the sound id SoundPool.load returned, so the static playSound
	 * methods can look sounds up by resource.
	 */
	private static SparseIntArray s_arrSound = new SparseIntArray();
	private static MediaPlayer s_mpCheer = null;

	private NSLayout m_layout;
	private double m_scale;
	private SKGameGLSurfaceView m_glView = null;
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted here
	 * runs on the UI thread.
	 */
	private Handler m_hdr = new Handler();
	private SharedPreferences m_pref;
	private MediaPlayer m_mpEndRoll = null;

	// 樽の情報
	private int m_taruID;
	private long m_lTaruCreated;
	private String m_strChampLinkUrl;
	/**
	 * Seconds between hole polls; 10 until showTaru reads the server's value.
	 */
	private int m_nNextWait = 10;
	/**
	 * Counts timer runs and is never reset, so after a barrel reload the 5-second and poll cycles
	 * carry on from the old count.
	 */
	private int m_nTick = 0;
	/**
	 * Set before a poll thread starts and cleared when its result is posted back, so refreshHoles
	 * does not start a second poll while one is in flight.
	 */
	private boolean m_isPolling = false;

	// タッチ
	private int m_nTouchX;
	/**
	 * Last touch position; during a drag it moves with each step, so toMoveTaru gets the change
	 * since the previous event, not since the touch began.
	 */
	private int m_nTouchY;
	private SKGLView m_touchView = null;
	/**
	 * Hole of the last hit or miss, read by didEndStabPuchiAnimation; -1 until the first such
	 * result.
	 */
	private int m_nStabHole = -1;
	/**
	 * Hole whose wait indicator skGameGLDidDraw turns while a stab request is pending.
	 */
	private SKHole m_holeIndicator = null;

	/**
	 * 画面生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, which is why this
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Scale from the 640-pixel-wide design to the real screen: a 480-pixel-wide display gives
		// 0.75, which is applied to every size and position below.
		m_scale = (double)((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 640.0;
		m_layout = new NSLayout(this);
		m_layout.setBackgroundColor(Color.BLACK);
		setContentView(m_layout);
		makeAd(getIntent());
		loadSound(this);

		m_pref = getSharedPreferences("SKPreference", MODE_PRIVATE);
		// The consent flag is stored only after SKPrivacyActivity returns result 1; until then
		// every launch shows the consent screen (type 0) instead of starting.
		if(m_pref.getBoolean("PrivacyAgree", false))
		{
			start();
		}
		else
		{
			Intent intent = new Intent(this, SKPrivacyActivity.class);
			intent.putExtra("SekaiPrivacyType", 0);
			startActivityForResult(intent, REQUEST_PRIVACY);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the once-a-second timer and any results still waiting in the queue.
		m_hdr.removeCallbacksAndMessages(null);
		if(m_glView != null)
		{
			m_glView.recycleBitmap();
		}
		if(m_mpEndRoll != null)
		{
			m_mpEndRoll.release();
		}
		// The sounds are static, so they are released and set to null here; playSound and
		// playMusicCheer check for null, and loadSound builds them again on the next onCreate.
		if(s_soundPool != null)
		{
			s_soundPool.release();
			s_soundPool = null;
		}
		if(s_mpCheer != null)
		{
			s_mpCheer.release();
			s_mpCheer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == REQUEST_PRIVACY)
		{
			// 同意しなければ閉じる
			if(resultCode == 1)
			{
				// commit writes the flag synchronously before the game starts.
				m_pref.edit().putBoolean("PrivacyAgree", true).commit();
				start();
			}
			else
			{
				finish();
			}
		}
		else if(requestCode == REQUEST_WITHDRAW && resultCode == 1)
		{
			// Result 1 from the withdraw screen sets the application flag and closes; any other
			// result leaves the screen open.
			KurohigeApplication.m_bWithDraw = true;
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_WITHDRAW, 0, R.string.title_privacy_cell);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == MENU_WITHDRAW)
		{
			Intent intent = new Intent(this, SKPrivacyActivity.class);
			intent.putExtra("SekaiPrivacyType", 1);
			startActivityForResult(intent, REQUEST_WITHDRAW);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the ad of the type RalveDexActivity.createSekaiKurohige sent, at the bottom.
	 */
	private void makeAd(Intent intent)
	{
		if(!intent.getBooleanExtra("SekaiIsShowAd", false))
		{
			return;
		}
		View adView = null;
		// A missing type reads as 0, which matches no branch, so no ad is added.
		int type = intent.getIntExtra("SekaiAdType", 0);
		if(type == AD_TYPE_ADMOB)
		{
			AdView admob = new AdView(this, AdSize.BANNER, intent.getStringExtra("SekaiAdMobID"));
			admob.loadAd(new AdRequest());
			adView = admob;
		}
		else if(type == AD_TYPE_MEDIBAAD)
		{
			MasIconAdView mediba = new MasIconAdView(this);
			mediba.setSid(intent.getStringExtra("SekaiMedibaAdID"));
			mediba.start();
			adView = mediba;
		}
		else if(type == AD_TYPE_ADLANTIS)
		{
			AdlantisView adlantis = new AdlantisView(this);
			adlantis.setPublisherID(intent.getStringExtra("SekaiAdlantisID"));
			adView = adlantis;
		}
		if(adView != null)
		{
			// 640x100 design pixels at y 860 fill the bottom of the 960-pixel design height (860 +
			// 100 = 960).
			m_layout.addSubView(m_scale, 640, 100, 0, 860, adView);
		}
	}

	/**
	 * 登録とプレゼントの受け取り、樽の読み込み（別スレッド）
	 */
	private void start()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				String strKey = m_pref.getString(SKAPI.KEY_KEY, null);
				// Registration happens only when no key is stored; later launches reuse the saved
				// key.
				if(strKey == null)
				{
					Map<String, Object> mapRegist = SKAPI.regist();
					// A failed call or a reply without a key ends here with the error dialog,
					// which closes the screen.
					strKey = mapRegist == null ? null : (String)mapRegist.get(SKAPI.KEY_KEY);
					if(strKey == null)
					{
						networkError();
						return;
					}
					// The key and the invite code are saved together, so the next launch skips
					// registration.
					m_pref.edit().putString(SKAPI.KEY_KEY, strKey).putString(SKAPI.KEY_INVITECODE, (String)mapRegist.get(SKAPI.KEY_INVITECODE)).commit();
				}

				// プレゼントのナイフ
				Map<String, Object> mapPresent = SKAPI.checkPresent(strKey);
				if(mapPresent != null && mapPresent.get(SKAPI.KEY_DATA) != null)
				{
					SKKnifeManager manager = SKKnifeManager.manager(SKGameActivity.this);
					for(Object strKnife : (ArrayList<?>)mapPresent.get(SKAPI.KEY_DATA))
					{
						// Each present id becomes a knife, and writing the file right away keeps
						// them across restarts.
						manager.addKnifeWithID((String)strKnife);
					}
					manager.write(SKGameActivity.this);
				}
				loadTaru();
			}
		}).start();
	}

	/**
	 * Loads the barrel and shows it, then hands the champions and official comments to the view.
	 * Runs off the UI thread.
	 */
	private void loadTaru()
	{
		final Map<String, Object> mapStatus = SKAPI.status();
		// When the status call fails, the array is empty and the hole fetch is skipped, so mapGet
		// stays null and the error path below runs.
		final SKHole[] holes = new SKHole[mapStatus == null ? 0 : Integer.parseInt((String)mapStatus.get(SKAPI.KEY_HOLES))];
		for(int i = 0; i < holes.length; i++)
		{
			holes[i] = new SKHole();
			// Knife colors cycle through 0 to 3 by hole index, for example hole 5 gets color 1.
			holes[i].color = (short)(i % 4);
		}
		final Map<String, Object> mapGet = mapStatus == null ? null : SKAPI.get(holes);
		if(mapGet == null)
		{
			networkError();
			return;
		}
		// The view must be built on the UI thread, so showTaru is posted; the champion and comment
		// calls continue here in the meantime.
		m_hdr.post(new Runnable()
		{
			public void run()
			{
				showTaru(mapStatus, holes, mapGet);
			}
		});

		// 歴代チャンピオン
		final ArrayList<SKPeople> arrPeople = new ArrayList<SKPeople>();
		Map<String, Object> mapChamp = SKAPI.getChamp();
		// When the champion call fails, the list is simply left empty.
		if(mapChamp != null && mapChamp.get(SKAPI.KEY_DATA) != null)
		{
			for(Object o : (ArrayList<?>)mapChamp.get(SKAPI.KEY_DATA))
			{
				Map<?, ?> mapPeople = (Map<?, ?>)o;
				SKPeople people = new SKPeople();
				// Each champion's id is its position in the list.
				people.id = arrPeople.size();
				people.iconUrl = (String)mapPeople.get(SKAPI.KEY_ICONURL);
				people.linkUrl = (String)mapPeople.get(SKAPI.KEY_LINKURL);
				arrPeople.add(people);
			}
		}
		// 公式コメント
		Map<String, Object> mapComment = SKAPI.getOfficialComment();
		final ArrayList<?> arrComment = mapComment == null ? null : (ArrayList<?>)mapComment.get(SKAPI.KEY_DATA);
		// The handler runs posts in order, so this runs after showTaru and m_glView already
		// exists.
		m_hdr.post(new Runnable()
		{
			@SuppressWarnings("unchecked")
			public void run()
			{
				m_glView.setPeopleList(arrPeople);
				if(arrComment != null)
				{
					m_glView.setOfficialComment((ArrayList<String>)arrComment);
				}
			}
		});
	}

	private void showTaru(Map<String, Object> mapStatus, SKHole[] holes, Map<String, Object> mapGet)
	{
		// The same array is then refilled in place by each poll's SKAPI.get.
		m_holes = holes;
		m_taruID = Integer.parseInt((String)mapStatus.get(SKAPI.KEY_TARUID));
		m_lTaruCreated = Long.parseLong((String)mapStatus.get(SKAPI.KEY_TARUCREATED));
		m_strChampLinkUrl = (String)mapStatus.get(SKAPI.KEY_CHAMPLINKURL);
		// Clamped to at least 1, because m_runTimer takes m_nTick modulo this value: a server "0"
		// would divide by zero.
		m_nNextWait = Math.max(1, Integer.parseInt((String)mapGet.get(SKAPI.KEY_NEXTWAIT)));

		// The number of tiers is the hole count divided by 400 (20 blocks of 5x4 holes per tier),
		// for example 1200 holes make 3 tiers.
		m_glView = new SKGameGLSurfaceView(this, m_scale, TARU_BLOCK_X, holes.length / TARU_BLOCK_HOLES,
				(String)mapStatus.get(SKAPI.KEY_HEADIMAGE), m_taruID, holes.length, (String)mapStatus.get(SKAPI.KEY_COMMENT), null, null);
		m_glView.m_delegate = this;
		m_glView.setRemainHole(Integer.parseInt((String)mapGet.get(SKAPI.KEY_HOLESREMAIN)));
		m_glView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return onTouchTaru(event);
			}
		});
		// The view fills the whole 640x960 design area from the top left.
		m_layout.addSubView(0, m_scale, 640, 960, 0, 0, m_glView);

		// Removing first keeps a barrel reload from running two timers at once.
		m_hdr.removeCallbacks(m_runTimer);
		m_hdr.post(m_runTimer);
	}

	/**
	 * 毎秒：経過時間、村人とコメントをめくる、x-nextwait秒ごとに穴を更新
	 */
	private Runnable m_runTimer = new Runnable()
	{
		public void run()
		{
			// m_lTaruCreated is taken as Unix seconds; 3725 seconds elapsed shows 1 h 2 min 5 s.
			long sec = System.currentTimeMillis() / 1000 - m_lTaruCreated;
			m_glView.setTimerHour((int)(sec / 3600));
			m_glView.setTimerMin((int)(sec / 60 % 60));
			m_glView.setTimerSec((int)(sec % 60));
			m_nTick++;
			if(m_nTick % NEXT_PEOPLE_SEC == 0)
			{
				m_glView.peopleNext();
				m_glView.commentNext();
			}
			// With a wait of 10, polls run on ticks 10, 20, 30 and so on.
			if(m_nTick % m_nNextWait == 0)
			{
				refreshHoles();
			}
			m_hdr.postDelayed(this, 1000);
		}
	};

	/**
	 * Reloads the holes unless an animation runs. A new barrel id means another player hit.
	 */
	private void refreshHoles()
	{
		if(m_isPolling || m_glView.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION)
		{
			return;
		}
		m_isPolling = true;
		// The current view is captured so that a reply arriving after the barrel was reloaded
		// (m_glView replaced) is dropped below.
		final SKGameGLSurfaceView glView = m_glView;
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs on the poll thread and writes into the shared m_holes array.
				final Map<String, Object> mapGet = SKAPI.get(m_holes);
				m_hdr.post(new Runnable()
				{
					public void run()
					{
						m_isPolling = false;
						if(mapGet == null || glView != m_glView)
						{
							return;
						}
						glView.setRemainHole(Integer.parseInt((String)mapGet.get(SKAPI.KEY_HOLESREMAIN)));
						// A barrel id different from the one shown means the barrel was finished
						// by someone else; the animation starts only if no other is running.
						if(Integer.parseInt((String)mapGet.get(SKAPI.KEY_TARUID)) != m_taruID
								&& glView.m_nowTouchType != SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION)
						{
							glView.onSomeOneHitAnimation();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * A drag scrolls the barrel; a tap that did not move goes to the object under it.
	 */
	private boolean onTouchTaru(MotionEvent event)
	{
		// Touches are still consumed, so nothing under the view reacts while it is locked or
		// animating.
		if(!m_glView.getTouchEnabled() || m_glView.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_ANIMATION)
		{
			return true;
		}
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_nTouchX = x;
			m_nTouchY = y;
			m_glView.m_nowTouchType = SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_DOWN;
			m_touchView = m_glView.touchObject(x, y);
			if(m_touchView != null && m_touchView.type == SKGLView.TYPE_KNIFE)
			{
				// Marks a stabbed knife as pressed for the view while the finger stays down.
				m_holes[m_touchView.id].isTouchDown = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag begins once the finger has moved more than 10 scaled pixels in x plus y (7.5
			// pixels at scale 0.75); after that every move scrolls.
			if(m_glView.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_MOVE || 10 * m_scale < Math.abs(x - m_nTouchX) + Math.abs(y - m_nTouchY))
			{
				m_glView.m_nowTouchType = SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_MOVE;
				m_glView.toMoveTaru(x - m_nTouchX, y - m_nTouchY);
				m_nTouchX = x;
				m_nTouchY = y;
				// A drag cancels the press, so lifting the finger afterwards is not a tap.
				releaseTouch();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only a touch still in the DOWN state, one that never became a drag, counts as a tap.
			boolean isTap = m_glView.m_nowTouchType == SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_DOWN;
			SKGLView v = m_touchView;
			releaseTouch();
			m_glView.m_nowTouchType = SKGameGLSurfaceView.SK_NOW_TOUCH_TYPE_UP;
			if(isTap && v != null)
			{
				didTap(v);
			}
			break;
		}
		return true;
	}

	private void releaseTouch()
	{
		if(m_touchView != null && m_touchView.type == SKGLView.TYPE_KNIFE)
		{
			m_holes[m_touchView.id].isTouchDown = false;
		}
		m_touchView = null;
	}

	private void didTap(SKGLView v)
	{
		if(v.type == SKGLView.TYPE_KNIFE)
		{
			SKHole hole = m_holes[v.id];
			// An empty hole is stabbed; a stabbed hole shows its comment if it has one, and
			// otherwise the tap does nothing.
			if(!hole.isStabbed)
			{
				stab(v);
			}
			else if(hole.isCommented)
			{
				showComment(v.id);
			}
		}
		else if(v.type == SKGLView.TYPE_KING)
		{
			openLink(m_strChampLinkUrl);
		}
		else if(v.type == SKGLView.TYPE_PEOPLE)
		{
			// Objects of TYPE_PEOPLE are cast to SKPeople to reach their link.
			openLink(((SKPeople)v).linkUrl);
		}
	}

	private void openLink(String strUrl)
	{
		// A missing or empty link is ignored.
		if(strUrl != null && strUrl.length() > 0)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
		}
	}

	/**
	 * Stabs the hole with the player's next knife. The knife is spent on a hit or a miss, dropped
	 * when the server calls it invalid, and kept otherwise.
	 */
	private void stab(final SKGLView v)
	{
		final SKKnifeManager manager = SKKnifeManager.manager(this);
		final SKKnife knife = manager.knife();
		// With no knife, only the message is shown and nothing is sent.
		if(knife == null)
		{
			showMessage(getString(R.string.message_get_catch_knife1), getString(R.string.message_get_catch_knife2));
			return;
		}
		final SKHole hole = m_holes[v.id];
		final String strKey = m_pref.getString(SKAPI.KEY_KEY, null);
		// Touch stays off and the indicator spins until the reply arrives.
		m_glView.setTouchEnabled(false);
		hole.isIndicator = true;
		m_holeIndicator = hole;
		new Thread(new Runnable()
		{
			public void run()
			{
				final Map<String, Object> mapStab = SKAPI.stab(m_taruID, v.id, knife, strKey);
				m_hdr.post(new Runnable()
				{
					public void run()
					{
						// This cleanup runs on every reply, including a failed one.
						hole.isIndicator = false;
						m_holeIndicator = null;
						m_glView.setTouchEnabled(true);
						String strResult = mapStab == null ? null : (String)mapStab.get(SKAPI.KEY_RESULT);
						// No reply: the knife is kept for the next try.
						if(strResult == null)
						{
							showMessage(null, getString(R.string.message_error_network));
							return;
						}
						int result = Integer.parseInt(strResult);
						// A hit or a miss spends the knife, and so does an invalid one, which the
						// server will not accept again.
						if(result == SKAPI.RESULT_STAB_HIT || result == SKAPI.RESULT_STAB_MISS || result == SKAPI.RESULT_STAB_KNIFE_INVALID)
						{
							manager.removeKnife(knife);
							manager.write(SKGameActivity.this);
						}
						if(result == SKAPI.RESULT_STAB_HIT || result == SKAPI.RESULT_STAB_MISS)
						{
							m_nStabHole = v.id;
							hole.isPickAnimation = true;
							// The near and puchi values from the reply go to the view's knife
							// animation.
							m_glView.onKnifeAnimation(v, result, Integer.parseInt((String)mapStab.get(SKAPI.KEY_NEAR)), Integer.parseInt((String)mapStab.get(SKAPI.KEY_PUCHI)));
						}
						else if(result == SKAPI.RESULT_STAB_KNIFE_INVALID)
						{
							showMessage(null, getString(R.string.message_knife_invalid));
						}
						else if(result == SKAPI.RESULT_STAB_ALREADY)
						{
							// Someone else stabbed this hole first; it is marked locally, so the
							// next tap shows the comment path instead of stabbing, and the knife
							// is kept.
							hole.isStabbed = true;
							showMessage(null, getString(R.string.warning));
						}
						else
						{
							showMessage(null, getString(R.string.message_already_rescued));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 刺さったナイフのコメントと書いた人
	 */
	private void showComment(final int no)
	{
		final String strKey = m_pref.getString(SKAPI.KEY_KEY, null);
		new Thread(new Runnable()
		{
			public void run()
			{
				final Map<String, Object> mapComment = SKAPI.getComment(no, strKey);
				m_hdr.post(new Runnable()
				{
					public void run()
					{
						if(mapComment == null)
						{
							showMessage(null, getString(R.string.message_error_get_comment));
						}
						else
						{
							showMessage((String)mapComment.get(SKAPI.KEY_NAME), (String)mapComment.get(SKAPI.KEY_COMMENT));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The dialog is returned so that callers such as networkError can attach a dismiss listener.
	 */
	private AlertDialog showMessage(String title, String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", null);
		return alert.show();
	}

	/**
	 * サーバーから応答がない：知らせて閉じる
	 */
	private void networkError()
	{
		// Called from the worker threads, so the dialog is posted to the UI thread; dismissing it
		// closes the screen.
		m_hdr.post(new Runnable()
		{
			public void run()
			{
				AlertDialog dialog = showMessage(getString(R.string.error), getString(R.string.message_error_network));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					public void onDismiss(DialogInterface dialog)
					{
						finish();
					}
				});
			}
		});
	}

	/**
	 * The end roll: its art scrolls up to its music, then the screen closes.
	 */
	public void startStaffRoll()
	{
		LinearLayout roll = new LinearLayout(this);
		roll.setOrientation(LinearLayout.VERTICAL);
		int[] arrRes = { R.drawable.sk_r_endroll_kurohige, R.drawable.sk_r_endroll_ns, R.drawable.sk_r_endroll_tem };
		for(int res : arrRes)
		{
			ImageView image = new ImageView(this);
			image.setImageResource(res);
			roll.addView(image, new LinearLayout.LayoutParams((int)(640 * m_scale), (int)(960 * m_scale)));
		}
		// The three 640x960 images are stacked into one column 2880 design pixels high.
		m_layout.addSubView(m_scale, 640, 960 * arrRes.length, 0, 0, roll);
		// The column starts one screen below the top and ends fully above it: at scale 1, from y
		// 960 to y -2880 over 15 seconds.
		TranslateAnimation anime = new TranslateAnimation(0, 0, (float)(960 * m_scale), (float)(-960 * arrRes.length * m_scale));
		anime.setDuration(STAFFROLL_MSEC);
		roll.startAnimation(anime);

		// create can return null, and then the roll runs silently; the player is released in
		// onDestroy.
		m_mpEndRoll = MediaPlayer.create(this, R.raw.sk_s_endroll);
		if(m_mpEndRoll != null)
		{
			m_mpEndRoll.start();
		}
		// Closes the screen when the scroll ends.
		m_hdr.postDelayed(new Runnable()
		{
			public void run()
			{
				finish();
			}
		}, STAFFROLL_MSEC);
	}

	// SKGameGLSurfaceViewInterface
	public void skGameGLDidDraw()
	{
		// 応答待ちのインジケータを回す
		SKHole hole = m_holeIndicator;
		if(hole != null)
		{
			// Turns the indicator 10 degrees per drawn frame, one full turn every 36 frames.
			hole.nIndicatorDeg -= 10;
		}
	}

	// SKGameGLSurfaceViewからのアニメーション終了通知
	public void didEndStabNotHitAnimation()
	{
		// After a stab that did not hit, the holes are fetched again right away.
		refreshHoles();
	}

	/**
	 * ぱっち：ナイフは弾き出され、穴は空いたまま
	 */
	public void didEndStabPuchiAnimation()
	{
		// The knife is pushed back out, so the hole can be stabbed again.
		m_holes[m_nStabHole].isStabbed = false;
	}

	public void willStartFlyAnimation()
	{
		// 黒ヒゲが飛ぶ間は穴を更新しない（m_nowTouchTypeがアニメーション中のまま）
	}

	public void didEndFlyAnimation()
	{
		m_glView.celebrateAnimation();
	}

	public void didEndCelebrateAnimation()
	{
		m_glView.endingAnimation();
	}

	public void didEndSomeOneFlyAnimation()
	{
		m_glView.changeSceneBless();
	}

	/**
	 * 祝福の後は次の樽を読み込んで表示し直す
	 */
	public void didEndBlessAnimation()
	{
		// The timer is stopped and the old view is removed before the reload; showTaru then builds
		// a new view and restarts the timer.
		m_hdr.removeCallbacks(m_runTimer);
		m_layout.removeView(m_glView);
		m_glView.recycleBitmap();
		new Thread(new Runnable()
		{
			public void run()
			{
				loadTaru();
			}
		}).start();
	}

	// 効果音（アニメーションのスレッドから呼ばれる）
	private static void loadSound(Context context)
	{
		int[] arrRes = {
				R.raw.sk_s_drama_knife_appear, R.raw.sk_s_drama_stab, R.raw.sk_s_drama_ey, R.raw.sk_s_drama_ah,
				R.raw.sk_s_drama_laughing, R.raw.sk_s_drama_explosion, R.raw.sk_s_drama_fall, R.raw.sk_s_drama_kira,
				R.raw.sk_s_drama_fanfare, R.raw.sk_s_drama_clacker };
		// Up to 10 streams, one for each effect loaded below.
		s_soundPool = new SoundPool(arrRes.length, AudioManager.STREAM_MUSIC, 0);
		for(int res : arrRes)
		{
			// Priority 1 for every effect; the returned sound id is what playSound passes to play.
			s_arrSound.put(res, s_soundPool.load(context, res, 1));
		}
		s_mpCheer = MediaPlayer.create(context, R.raw.sk_s_drama_cheer);
	}

	/**
	 * Shares the class lock with playMusicCheer.
	 */
	private static synchronized void playSound(int res)
	{
		if(s_soundPool != null)
		{
			s_soundPool.play(s_arrSound.get(res), 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public static void playSoundKnifeAppear()	{ playSound(R.raw.sk_s_drama_knife_appear); }
	public static void playSoundStab()			{ playSound(R.raw.sk_s_drama_stab); }
	public static void playSoundEy()			{ playSound(R.raw.sk_s_drama_ey); }
	public static void playSoundAh()			{ playSound(R.raw.sk_s_drama_ah); }
	public static void playSoundLaughing()		{ playSound(R.raw.sk_s_drama_laughing); }
	public static void playSoundExplosion()		{ playSound(R.raw.sk_s_drama_explosion); }
	public static void playSoundFall()			{ playSound(R.raw.sk_s_drama_fall); }
	public static void playSoundKira()			{ playSound(R.raw.sk_s_drama_kira); }
	public static void playSoundFanfare()		{ playSound(R.raw.sk_s_drama_fanfare); }
	public static void playSoundClaker()		{ playSound(R.raw.sk_s_drama_clacker); }

	public static synchronized void playMusicCheer()
	{
		if(s_mpCheer != null)
		{
			s_mpCheer.start();
		}
	}
}
