/*
 * Renders a scrollable barrel-stabbing game scene with OpenGL ES 1.x fixed-point quads, acting as
 * its own GLSurfaceView renderer. m_nNowX and m_nNowY hold the world point shown at the screen
 * centre. onDrawFrame turns them into screen positions for the sky, ground, barrel tiles, hole
 * knives, board, people and labels, and rebuilds the rectangle list that touchObject hit-tests.
 * onSurfaceCreated creates the bundled textures, label makers and numeric sprites before any frame
 * is drawn; web images arrive later as bitmaps from background threads and are uploaded inside
 * onDrawFrame on the GL thread, replacing the bundled textures. Animations are plain threads that
 * step shared fields every few milliseconds while m_nowAnimeType chooses which layers are drawn,
 * and each step posts its end callback through a Handler made on the calling thread, so the next
 * step is chained from there.
 */
package jp.obreto.kurohige.sekai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The class passes itself to setRenderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame
 * run on the GL thread, while the public setters and animation methods run on other threads and
 * share fields with it.
 */
public class SKGameGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * Touch states stored in m_nowTouchType. While the value is MOVE, onDrawFrame records no touch
	 * rectangles. onKnifeAnimation sets ANIMATION, and the miss and puchi sequences set it back to
	 * UP when they end.
	 */
	public final static int SK_NOW_TOUCH_TYPE_DOWN			= 0;
	public final static int SK_NOW_TOUCH_TYPE_MOVE			= 1;
	public final static int SK_NOW_TOUCH_TYPE_LOCK			= 2;
	public final static int SK_NOW_TOUCH_TYPE_UP			= 3;
	public final static int SK_NOW_TOUCH_TYPE_ANIMATION		= 4;
	
	/**
	 * Animation phases stored in m_nowAnimeType. Their numeric order matters: onDrawFrame draws
	 * the people row only while the value is below HIT_STEP2, that is, for NONE through HIT_STEP1.
	 */
	public final static int SKGL_NOW_ANIME_TYPE_NONE			= 0;
	public final static int SKGL_NOW_ANIME_TYPE_STEP1			= 1;			//ナイフを刺す
	public final static int SKGL_NOW_ANIME_TYPE_STEP2			= 2;			//ナイフを刺す
	public final static int SKGL_NOW_ANIME_TYPE_STEP3			= 3;			//ナイフを刺す
	public final static int SKGL_NOW_ANIME_TYPE_MISS			= 4;			//ハズレ
	public final static int SKGL_NOW_ANIME_TYPE_PUCHI_STEP1	= 5;			//ぱっち
	public final static int SKGL_NOW_ANIME_TYPE_PUCHI_STEP2	= 6;			//ぱっち
	public final static int SKGL_NOW_ANIME_TYPE_PUCHI_STEP3	= 7;			//ぱっち
	public final static int SKGL_NOW_ANIME_TYPE_PUCHI_STEP4	= 8;			//ぱっち
	public final static int SKGL_NOW_ANIME_TYPE_HIT_STEP1		= 9;			//当たり
	public final static int SKGL_NOW_ANIME_TYPE_HIT_STEP2		= 10;			//当たり
	public final static int SKGL_NOW_ANIME_TYPE_HIT_STEP3		= 11;			//当たり
	public final static int SKGL_NOW_ANIME_TYPE_HIT_STEP4		= 12;			//当たり
	public final static int SKGL_NOW_ANIME_TYPE_HIT_STEP5		= 13;			//当たり
	public final static int SKGL_NOW_ANIME_TYPE_ENDING_STEP1	= 14;			//エンディング
	public final static int SKGL_NOW_ANIME_TYPE_ENDING_STEP2	= 15;			//エンディング
	public final static int SKGL_NOW_ANIME_TYPE_SOMEONE_HIT	= 16;			//祝福,メッセージ登場
	
	/**
	 * GL handle kept from onSurfaceCreated so that setPeopleList, which runs outside the renderer
	 * callbacks, has one to pass to the people loader. It stays null until the surface exists.
	 */
	private GL10 m_gl = null;	//描画用 openGL

	private Context m_context;
	/**
	 * Ratio applied to the 640 by 960 reference layout. Every size and offset used in drawing,
	 * scrolling and animation is a reference number multiplied by it and rounded.
	 */
	private double m_scale;
	/**
	 * Number of 640-wide barrel tiles across. Each tile holds five hole columns, so one row of
	 * holes is five times this count.
	 */
	private int m_nHolizontalNum;
	/**
	 * Number of 960-high barrel tiles stacked. Each tile holds four hole rows.
	 */
	private int m_nVerticalNum;
	private String m_ImgHeadUrl;
	private int m_taruID;
	private int m_numberOfHole;
	private String m_TaruMessage;
	private int m_numberOfRemainHole;	//残り穴数
	private int m_numberOfHour;			//経過時間
	private int m_numberOfMinute;		//経過時間
	private int m_numberOfSec;			//経過時間
	/**
	 * People shown on the barrel top. Only the first four are drawn, and peopleNext rotates the
	 * list so the others come into view. Each entry is also used directly as its own touch
	 * rectangle.
	 */
	private ArrayList<SKPeople> m_arrPeople;
	
	//textureのid
	private int m_texGround;				//すぐにロード
	private int m_texSky;					//すぐにロード
	private int m_texKurohige;				//すぐにロード
	/**
	 * Zero means no web texture yet. Drawing uses the bundled texture while its id is non-zero,
	 * and falls back to this id once the bundled one has been deleted and zeroed.
	 */
	private int m_texKurohigeFromWeb = 0;	//webから画像が取得できたらすぐに差し替える
	private int m_texBoadHead;				//すぐにロード
	private int m_texNoImage;               //すぐにロード
	private int m_texKingHead;				//すぐにロード
	private int m_texBurrelBaseFromWeb = 0;		//webから画像が取得できたらすぐに差し替える
	private int m_texBurrelBaseLineFromWeb = 0;	//webから画像が取得できたらすぐに差し替える
	private int m_texBurrelTopFromWeb = 0;		//webから画像が取得できたらすぐに差し替える
	private int m_texBurrelTopTitleFromWeb = 0;	//webから画像が取得できたらすぐに差し替える
	private int m_texBurrelBottomFromWeb = 0;	//webから画像が取得できたらすぐに差し替える
	private int m_texBurrelBase;	//すぐにロード
	private int m_texBurrelBaseLine;		
	private int m_texBurrelTop;		
	private int m_texBurrelTopTitle;
	private int m_texBurrelBottom;
	private int m_texBurrelShadow;	//すぐにロード
	private int m_texTwink;			//すぐにロード
	private int m_texPaperSnow001;	//すぐにロード
	private int m_texPaperSnow002;	//すぐにロード
	private int m_texPaperSnow003;	//すぐにロード
	private int m_texBlessMessage;	//すぐにロード
	private int m_texTown;			//すぐにロード
	private int m_texIndicator;		//すぐにロード
	/**
	 * Three lists of four textures each, filled in onSurfaceCreated in colour order 0 to 3 and
	 * indexed by a hole's color or by m_sKnifeColor. An index outside 0 to 3 throws.
	 */
	private ArrayList<Integer> m_arrTexKnife;		//すぐにロード
	private ArrayList<Integer> m_arrTexKnifeDown;	//すぐにロード
	private ArrayList<Integer> m_arrTexKnifeRight;	//すぐにロード
	private int m_texKnifeFront;					//すぐにロード
	private int m_texKnifeComment;					//すぐにロード
	/**
	 * Written by the loader thread, then read and cleared on the GL thread in onDrawFrame. That
	 * method uploads, recycles and nulls each bitmap, so each one is converted exactly once.
	 */
	private Bitmap m_bmpKurohigeFromWeb = null;		//webから画像が取得できたらすぐに差し替える
	private Bitmap m_bmpBurrelBaseFromWeb = null;		//webから画像が取得できたらすぐに差し替える
	private Bitmap m_bmpBurrelBaseLineFromWeb = null;
	private Bitmap m_bmpBurrelTopFromWeb = null;		//webから画像が取得できたらすぐに差し替える
	private Bitmap m_bmpBurrelTopTitleFromWeb = null;	//webから画像が取得できたらすぐに差し替える
	private Bitmap m_bmpBurrelBottomFromWeb = null;	//webから画像が取得できたらすぐに差し替える
	
	/**
	 * Holds the static label textures built in onSurfaceCreated. The m_texWord fields are ids
	 * returned by its add calls and are only meaningful to this LabelMaker.
	 */
	private LabelMaker m_lmLabel;
	private int m_texWordTaru;			//すぐにロード
	private int m_texWordTaruNo;		//すぐにロード
	private int m_texWordLastHole;		//すぐにロード
	private int m_texWordLastHoleSlash;	//すぐにロード
	private int m_texWordPassTime;		//すぐにロード
	private int m_texWordPassTimeColon;	//すぐにロード
	private int m_texWordMessage1;		//すぐにロード
	private int m_texWordMessage2;		//すぐにロード
	/**
	 * Draws the header numbers: barrel id, remaining and total holes, and elapsed time.
	 * m_NumericSprite2 draws the white level numbers beside the barrel using m_paintLabel4.
	 */
	private NumericSprite m_NumericSprite;
	private NumericSprite m_NumericSprite2;
	private int m_texWordMinasama;		//すぐにロード
	private LabelMaker m_lmOfficialComment;		//公式コメント中OpenGLに渡す
	/**
	 * Texture ids for the official comments. Only element 0 is drawn; commentNext moves it to the
	 * back so the next one is shown.
	 */
	private ArrayList<Integer> m_arrTexComment;	//公式コメント中OpenGLに渡す
	private ArrayList<String> m_arrComment;		//公式コメント原本
	
	/**
	 * Set by the people loader once its loop has finished, and peopleNext does nothing until then.
	 * isCanNextComment is set by setOfficialComment and gates commentNext in the same way.
	 */
	private boolean isCanNextPeople = false;		//peopleロード終了時Trueにして、peopleをめくり始める
	private boolean isCanNextComment = false;		//commentロード終了時Trueにして、commentをめくり始める
	
	/**
	 * Scroll limits in screen pixels. setNowXY and toMoveTaru keep m_nNowX and m_nNowY between 0
	 * and these values, but scrollWithAnimation writes the position fields directly.
	 */
	private int m_nMaxX;
	private int m_nMaxY;
	/**
	 * World coordinates of the point drawn at the screen centre, measured from the left and from
	 * the bottom. onDrawFrame subtracts them when placing every scrolling layer.
	 */
	private int m_nNowX = 0;
	private int m_nNowY = 0;
	
	public boolean m_isTouchEnabled = true;
	/**
	 * Public so the touch handler can set it. While it is MOVE a frame adds no touch rectangles,
	 * so touchObject finds nothing during a drag.
	 */
	public int m_nowTouchType = SK_NOW_TOUCH_TYPE_UP; 			//ユーザタッチ操作状況の取得
	private int m_nAnimeKnifeStep1X;			//アニメーション用　ナイフの移動
	private int m_nAnimeKnifeStep1Y;
	/**
	 * Knife size factor during STEP2; knifeStep2Animation animates it from 1.5 down to 1.
	 */
	private float m_nAnimeKnifeStep2Scale = 1;	//アニメーション用　ナイフの拡大縮小
	private int m_nAnimePuchiKnifeX;			//アニメーション用　ナイフの移動
	private int m_nAnimePuchiKnifeY;
	private float m_nAnimePuchiKnifeRotate;	//アニメーション用　ナイフの回転
	/**
	 * Alpha of the puchi knife in PUCHI_STEP3. It is reset to 1 before the knife fades to 0.
	 */
	private float m_nAnimePuchiKnifeAlpha;	//アニメーション用　ナイフのアルファ値(透過）
	private int m_nAnimeKnifeStep3FromX;		//アニメーション前の位置記憶用
	private int m_nAnimeKnifeStep3FromY;
	private int m_nAnimeHitSky1Y;
	private int m_nAnimeHitSky2Y;
	private int m_nAnimeHitTownY;
	private float m_nAnimeHitTownAlpha = 1;
	private float m_nAnimeBlessMsgAlpha = 1;
	private int m_nAnimeHitKurohigeX;
	private int m_nAnimeHitKurohigeY;
	private float m_nAnimeHitKurohigeRotate;
	private float m_nAnimeHitKurohigeAlpha;
	private float m_nAnimeHitKurohigeScale;
	private float m_nAnimeTwinkRotate;
	private int m_nAnimePaperSnow001Y;
	private float m_nAnimePaperSnow001Alpha;
	private int m_nAnimePaperSnow002Y;
	private float m_nAnimePaperSnow002Alpha;
	private int m_nAnimePaperSnow003Y;
	private float m_nAnimePaperSnow003Alpha;
	private float m_nAnimeBlackAlpha = 0;
	/**
	 * Result code compared with SKAPI.RESULT_STAB_MISS after the scroll to the top, choosing
	 * between the miss branches and flyAnimation.
	 */
	private int m_nowKnifeResult;				//当たりかハズレか
	/**
	 * Miss distance that selects the miss reaction: below 3 just a pause, 3 to 5 and 6 to 8 one
	 * bounce with different sounds, 9 or more three bounces with laughter.
	 */
	private int m_nowKnifeDistance;				//外れ具合
	private int m_nowKnifePuchi;				//ぱっち攻撃が発動しているかどうか
	/**
	 * Current animation phase. Animation callbacks write it and every frame reads it to choose
	 * which layers to draw.
	 */
	private int m_nowAnimeType = SKGL_NOW_ANIME_TYPE_NONE;					//現在のアニメーション種別
	/**
	 * Colour index of the knife being stabbed, copied from the target hole so that the sliding and
	 * stabbing knife matches the one the hole shows afterwards.
	 */
	private short m_sKnifeColor;                //ナイフの色
	/**
	 * Offset added to the normal Kurohige position. Only the Y part is animated, by the miss and
	 * puchi bounces, and it returns to 0 after each bounce.
	 */
	private int m_nKurohigeAnimeX = 0;				//黒ヒゲのアニメーション用オフセットX
	private int m_nKurohigeAnimeY = 0;				//黒ヒゲのアニメーション用オフセットY
	/**
	 * Set by onSomeOneHitAnimation. It makes flyAnimation report didEndSomeOneFlyAnimation instead
	 * of didEndFlyAnimation; nothing shown resets it.
	 */
	private boolean m_isBless = false;					//祝福を受けたかどうかBOOL
	
	/**
	 * Touch rectangles from the last completed frame. onDrawFrame builds a fresh list and swaps
	 * the reference in, so touchObject does not iterate a list that is still being filled.
	 */
	private ArrayList<SKGLView> m_arrTouchObjects = new ArrayList<SKGLView>();					//タッチ判定用
	
	private Paint m_paintLabel;		//taru1、残り穴
	private Paint m_paintLabel2;	//No.・数字
	private Paint m_paintLabel3;
	private Paint m_paintLabel4;	//樽の段数（白字）
	
	private Paint m_paintMinasama;
	private Paint m_paintComment;
	
	/**
	 * Optional listener that is told skGameGLDidDraw at the end of every frame.
	 */
	public SKGameGLSurfaceViewInterface m_delegate = null;

    /**
     * Each flag is set once by recycleBitmap under its matching lock. The people loader checks its
     * flag before it starts, and the special-image loader checks its flag before publishing, so
     * images that finish after recycling are dropped.
     */
    private boolean m_bRecycledPeopleImage = false; //人の画像キャッシュ破棄済み
    private Object m_objLockLoadingPeopleImage = new Object(); //人の画像ロードのロック
    private boolean m_bRecycledSpecialImage = false; //特殊画像キャッシュ破棄済み
    private Object m_objLockLoadingSpecialImage = new Object(); //特殊画像ロードのロック
	
	/**
	 * Stores the game parameters, derives the scroll limits, starts near the top of the barrel and
	 * prepares the Paint objects. GL resources are created later in onSurfaceCreated because no GL
	 * context exists yet.
	 */
	public SKGameGLSurfaceView(Context context, double scale, int nHolizontalNum, int nVerticalNum, String ImgHeadUrl,
			int taruID, int numberOfHole, String TaruMessage,
			ArrayList<SKPeople> arrPeople, ArrayList<String> arrComment) {
		super(context);
		// Registers this object as the renderer before any other setup. GLSurfaceView needs a
		// renderer before the surface is used, and the render thread calls back into this object
		// once the view is attached.
		setRenderer(this);
		
		m_context = context;
		m_scale = scale;
		m_nHolizontalNum = nHolizontalNum;
		m_nVerticalNum = nVerticalNum;
		m_ImgHeadUrl = ImgHeadUrl;
		m_taruID = taruID;
		m_numberOfHole = numberOfHole;
		m_TaruMessage = TaruMessage;
		m_numberOfRemainHole = numberOfHole;
		m_numberOfHour = 0;
		m_numberOfMinute = 0;
		m_numberOfSec = 0;
		m_arrPeople = arrPeople;				//とりあえず入れる
		m_arrComment = arrComment;		//とりあえず入れる
		
		// Total width of all tiles; for example, scale 1 with 2 tiles across gives 1280.
		m_nMaxX = (int)Math.round(640 * m_scale * m_nHolizontalNum);
		// For scale 1 and 3 tiles high: 2880 + 586 − 960 + 200 + 720 = 3426, the highest centre
		// position.
		m_nMaxY = (int)Math.round((960 * m_nVerticalNum + 586 - 960 + 200 + 720) * m_scale);

		int maxx = getMaxX();
		int maxy = getMaxY();
		// Starts near the top with X half a screen right of the middle. For scale 1 and 2 tiles, X
		// = 640 − 320 + 640 = 960 and Y = 3426 − 100 = 3326; setNowXY then clamps both.
		this.setNowXY(maxx / 2 - (int)Math.round(640 * m_scale) / 2 + (int)Math.round(640 * m_scale), maxy - (int)Math.round(100 * m_scale));
		
		float fontsize1 = 15;
		float fontsize2 = 18;
		float fontsize3 = 20;
		float fontsize4 = 30;
		// Font bands: scale 1.5 and up; 1.0 to below 1.5; 0.5 and below. Any scale between 0.5 and
		// 1.0 keeps the 15/18/20/30 defaults.
		if (scale >= 1.5){
			fontsize1 = 40;
			fontsize2 = 45;
			fontsize3 = 45;
			fontsize4 = 40;
		}
		else if (scale >= 1.0){
			fontsize1 = 20;
			fontsize2 = 25;
			fontsize3 = 30;
			fontsize4 = 40;
		}
		else if (scale <= 0.5){
			fontsize1 = 10;
			fontsize2 = 12;
			fontsize3 = 14;
			fontsize4 = 20;
		}
		
		// Left null so that onSurfaceCreated creates them. When the surface is recreated, it shuts
		// them down and reuses them instead.
		m_lmLabel = null;
		m_NumericSprite = null;
		m_NumericSprite2 = null;
		
		//各種フォントの大きさ・色
		m_paintLabel = new Paint();
		m_paintLabel.setTextSize(fontsize1);
		m_paintLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		m_paintLabel.setAntiAlias(true);
		m_paintLabel.setARGB(0xff, 0, 0, 0);

		m_paintLabel2 = new Paint();
		m_paintLabel2.setTextSize(fontsize2);
		m_paintLabel2.setAntiAlias(true);
		m_paintLabel2.setARGB(0xff, 0, 0, 0);
		
		m_paintLabel3 = new Paint();
		m_paintLabel3.setTextSize(fontsize1);
		m_paintLabel3.setAntiAlias(true);
		m_paintLabel3.setARGB(0xff, 0, 0, 0);
		
		m_paintLabel4 = new Paint();
		m_paintLabel4.setTextSize(fontsize4);
		m_paintLabel4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		m_paintLabel4.setAntiAlias(true);
		m_paintLabel4.setARGB(0xff, 0xff, 0xff, 0xff);
		
		m_paintMinasama = new Paint();
		m_paintMinasama.setTextSize(fontsize3);
		m_paintMinasama.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		m_paintMinasama.setAntiAlias(true);
		m_paintMinasama.setARGB(0xff, 0xff, 0x99, 0x00);
		
		m_paintComment = new Paint();
		m_paintComment.setTextSize(fontsize3);
		m_paintComment.setAntiAlias(true);
		m_paintComment.setARGB(0xff, 0xff, 0xff, 0xff);
	}
	
	/**
	 * Shown by the header label on the next frame. No range check is done.
	 */
	public void setRemainHole(int aRemainHole){
		m_numberOfRemainHole = aRemainHole;
	}

	/**
	 * Clamps each axis on its own to the range 0 to max. For example, with m_nMaxX at 1280, x =
	 * 1500 becomes 1280 and x = −5 becomes 0.
	 */
	public void setNowXY(int x, int y){
		if (x < 0)
			m_nNowX = 0;
		else{
			if (m_nMaxX < x)
				m_nNowX = m_nMaxX;
			else
				m_nNowX = x;
		}
		if (y < 0)
			m_nNowY = 0;
		else{
			if (m_nMaxY < y)
				m_nNowY = m_nMaxY;
			else
				m_nNowY = y;
		}
	}
	
	public int getMaxX(){
		return m_nMaxX;
	}

	public int getMaxY(){
		return m_nMaxY;
	}

	/**
	 * Drag handler: X moves opposite to dx while Y follows dy, and both are clamped. For example,
	 * m_nNowX 100 with dx 150 gives −50, which is stored as 0.
	 */
	public void toMoveTaru(int dx, int dy){
		if (m_nNowX - dx < 0)
			m_nNowX = 0;
		else{
			if (m_nMaxX < m_nNowX - dx)
				m_nNowX = m_nMaxX;
			else
				m_nNowX = m_nNowX - dx;
		}
		if (m_nNowY + dy < 0)
			m_nNowY = 0;
		else{
			if (m_nMaxY < m_nNowY + dy)
				m_nNowY = m_nMaxY;
			else
				m_nNowY = m_nNowY + dy;
		}
	}
	
	/**
	 * Draws back to front: sky, town, ground, Kurohige, board, king, puchi knife, barrel rim and
	 * top, body tiles with hole knives, people, shadow, animation overlays, level numbers and
	 * labels. It then swaps in the new touch list and notifies the delegate.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// The scroll position and the sky and town offsets are copied once, so every layer in this
		// frame is placed from the same values even though animation threads keep writing the
		// fields.
		int x = m_nNowX;
		int y = m_nNowY;
		int nSky1Y = m_nAnimeHitSky1Y;
		int nSky2Y = m_nAnimeHitSky2Y;
		int nTownY = m_nAnimeHitTownY;
		// Filled as objects are drawn, and becomes visible to touchObject only at the end of the
		// frame.
		ArrayList<SKGLView> arrTouchObjects = new ArrayList<SKGLView>();
		
		// Coordinates use 16.16 fixed point, where 0x10000 is 1.0 for GL_FIXED. textureVerties1
		// covers the whole texture. textureVerties2 covers the 640 by 960 corner of a 1024
		// texture: 640/1024 × 65536 = 40960 and 960/1024 × 65536 = 61440.
		int unit = 0x10000;						//textureのregion設定のunit
		int textureVerties1[] = new int[]{
				0, 1*unit, 1*unit, 1*unit,		//左上　右上
				0, 0, 1*unit, 0			//左下　右下
		};											
		//textureの位置
		int textureVerties2[] = new int[]{
				0, (int)Math.round(960.0 * ((double)unit / 1024.0)), (int)Math.round(640.0 * ((double)unit / 1024.0)), (int)Math.round(960.0 * ((double)unit / 1024.0)),	//左上　右上
				0, 0, (int)Math.round(640.0 * ((double)unit / 1024.0)), 0										//左下　右下
		};
		
		// Shared state for every textured quad: vertex and texture-coordinate arrays enabled,
		// alpha blending on, and modulate mode so that a glColor alpha fades the texture.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glActiveTexture(GL10.GL_TEXTURE0);

		// Heights in world pixels. For example, scale 1 with 3 tiles gives groundheight 360,
		// bottomheight 586 and topheight 586 + 1920 = 2506. Items on the barrel top are drawn only
		// once Y reaches topheight.
		int groundheight = (int)Math.round(360 * m_scale);								//地面の高さ
		int bottomheight = (int)Math.round(586 * m_scale);								//樽の底の高さ
		int topheight = bottomheight + (int)Math.round((m_nVerticalNum - 1) * 960 * m_scale);	//樽の上部の高さ
		// A 40 × scale adjustment subtracted in every barrel-top placement and in the shadow
		// limit.
		int arrowright = (int)Math.round(40 * m_scale);
		int tw;
		int th;
		int sw = (int)Math.round(640 * m_scale);
		int sh = (int)Math.round(960 * m_scale);
		// A quad centred on the origin, in fixed point, listed lower-left, lower-right,
		// upper-left, upper-right for a triangle strip; the translation then moves its centre.
		// Fixed-point sizes stay within int range while a side is under 32768 pixels.
		int textureVerties3[] = new int[]{
				-sw * unit / 2, -sh * unit / 2, 0, 			//左下
				sw * unit / 2, -sh * unit / 2, 0, 			//右下
				-sw * unit / 2, sh * unit / 2, 0,
				sw * unit / 2, sh * unit / 2, 0
		};
		
		//空
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texSky);
		// Each quad loads the identity matrix and then pushes and pops it, so translations do not
		// accumulate between quads.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();

		// During the hit and ending phases the sky follows the animated nSky1Y. Otherwise it sits
		// centred at 480 × scale and rises with the ground when Y drops below groundheight.
		if ((m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP1) 
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP2)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP3)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP4)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP5)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP1)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP2)){
			// X of 480 − 160 = 320 × scale is the horizontal screen centre of the 640-wide layout;
			// every full-screen layer uses it.
			gl.glTranslatef((int)Math.round(480 * m_scale - 160 * m_scale), nSky1Y, 0);			
		}else{
			if (y < groundheight) {
				gl.glTranslatef((int)Math.round(480 * m_scale - 160 * m_scale), (int)Math.round(480 * m_scale) + (groundheight - y), 0);
			}else{
				gl.glTranslatef((int)Math.round(480 * m_scale - 160 * m_scale), (int)Math.round(480 * m_scale), 0);				
			}
		}
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		
		//空２（見える部分だけ描く）
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP1){
			// A second sky copy is drawn only in HIT_STEP1, 960 × scale above the first, so the
			// looping scroll in knifeHitStep1Animation shows no gap.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texSky);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef((int)Math.round(480 * m_scale - 160 * m_scale), nSky2Y, 0);
			
			gl.glColor4f(1, 1, 1, 1);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//街(見える部分だけ描く)
		if ((m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP4) 
			|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP5)
			|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP1)
			|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP2)
			|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_SOMEONE_HIT)){
			// The town appears from HIT_STEP4 onward and in the bless scene, with its own animated
			// Y and alpha.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texTown);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef((int)Math.round(480 * m_scale - 160 * m_scale), nTownY + 1, 0);
					
			gl.glColor4f(1, 1, 1, m_nAnimeHitTownAlpha);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//地面(見える部分だけ描く)
		if (y < groundheight) {
			// The ground is drawn only when the view is low enough to reach it. Its centre is at
			// groundheight − Y − 480 × scale; for example, at Y = 0 and scale 1 the centre is at
			// −120, so its top edge is at 360.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texGround);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef((int)Math.round(480 * m_scale - 160 * m_scale), groundheight - y - (int)Math.round(480 * m_scale), 0);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//黒ヒゲbitmapを受け取ったら作成して捨てる
		if(m_bmpKurohigeFromWeb != null) {
			// Once the web Kurohige bitmap arrives it is uploaded here on the GL thread, where
			// texture calls must run, then recycled and cleared so the upload happens only once.
			m_texKurohigeFromWeb = NSTexLoader.loadTextureWithBitmap(gl, m_bmpKurohigeFromWeb);
			m_bmpKurohigeFromWeb.recycle();
			m_bmpKurohigeFromWeb = null;
			System.gc();
			// The bundled texture is deleted only when the upload produced an id. Zeroing the
			// field then makes the selection below fall through to the web texture; a failed
			// upload keeps the bundled image.
			if(m_texKurohigeFromWeb != 0) {
				int[] texs = new int[1];
				texs[0] = m_texKurohige;
				gl.glDeleteTextures(1, texs, 0);
				m_texKurohige = 0;
			}
		}
		
		//使う黒ヒゲのテクスチャを選ぶ
		int texKurohige = 0;
		// The bundled texture wins while it is present. With neither texture available, id 0 is
		// bound.
		if(m_texKurohige != 0) {
			texKurohige = m_texKurohige;
		}else if(m_texKurohigeFromWeb != 0) {
			texKurohige = m_texKurohigeFromWeb;
		}
		
		//当たり時の黒ヒゲ描画（移動・回転・拡大縮小）
		if ((m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP1) 
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP2)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP3)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP4)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP5)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP1)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP2)
				|| (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_SOMEONE_HIT)){
			// In the hit phases Kurohige is drawn with the animated position, rotation, alpha and
			// scale instead of the normal placement, and no touch rectangle is recorded.
			tw = (int)Math.round(640 * m_scale * m_nAnimeHitKurohigeScale);
			th = (int)Math.round(960 * m_scale * m_nAnimeHitKurohigeScale);
			
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texKurohige);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
		
			// Translating before rotating makes the quad spin around its own centre at the
			// animated position.
			gl.glTranslatef(m_nAnimeHitKurohigeX, m_nAnimeHitKurohigeY, 0);
			gl.glRotatef(m_nAnimeHitKurohigeRotate,0,0,1);
			gl.glColor4f(1, 1, 1, m_nAnimeHitKurohigeAlpha);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}else{
			//普通の黒ヒゲ描画
			if (topheight <= y) {
				// Normal Kurohige, drawn only when the view reaches the barrel top.
				tw = (int)Math.round(640 * m_scale);
				th = (int)Math.round(960 * m_scale);
				textureVerties3 = new int[]{ 
						-tw * unit / 2, -th * unit / 2, 0, 
						tw * unit / 2, -th * unit / 2, 0,
						-tw * unit / 2, th * unit / 2, 0, 
						tw * unit / 2, th * unit / 2, 0,
				};
				// width is the X beyond which barrel-top items stop staying centred; for scale 1
				// with 2 tiles it is 960. Below 320 × scale or above width, the item moves with
				// the scroll instead; for example, X = 1100 moves it to 320 − 140 = 180.
				int width = (int)Math.round(640 * m_scale * (m_nHolizontalNum - 1) + 320 * m_scale);
				int newX;
				int newY;

				if (x < 320 * m_scale) {
					newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x);
					// At the top of the scroll the item sits mid-screen. For scale 1, 3 tiles and
					// Y = 3426: 480 + (2506 − 40 − 3426) + 960 = 480.
					newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale);
				} else if (width < x) {
					newX = (int)Math.round(480 * m_scale - 160 * m_scale - (x - width));
					newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale);
				} else {
					newX = (int)Math.round(480 * m_scale - 160 * m_scale);
					newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale);
				}
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, texKurohige);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glPushMatrix();
				
				// The bounce offset from the miss and puchi animations is applied only here, not
				// to the touch rectangle.
				gl.glTranslatef(newX + m_nKurohigeAnimeX, newY + m_nKurohigeAnimeY, 0);
				gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				
				// Kurohige's hit area spans the full quad width and is 330 × scale high, starting
				// 200 × scale above the quad's bottom edge.
				if(m_nowTouchType != SK_NOW_TOUCH_TYPE_MOVE){
					SKGLView vw = new SKGLView();
					vw.type = SKGLView.TYPE_KUROHIGE;
					vw.id = 0;
					vw.x = newX - tw/2;
					vw.width = tw;
					vw.y = newY - th/2 + (int)Math.round(200 * m_scale);
					vw.height = (int)Math.round(330 * m_scale);
					vw.nowx = x;
					vw.nowy = y;
					arrTouchObjects.add(vw);
				}
			}
		}
		
		//看板
		if (topheight <= y) {
			// The board uses the same X rule as Kurohige, sits 325 × scale higher, and uses the
			// full texture.
			tw = (int)Math.round(460 * m_scale);
			th = (int)Math.round(460 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texBoadHead);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			
			int width = (int)Math.round(640 * m_scale * (m_nHolizontalNum - 1) + 320 * m_scale);
			int newX;
			int newY;
			
			if (x < 320 * m_scale) {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale);
			} else if (width < x) {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale - (x - width));
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale);
			} else {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale);
			}

			gl.glTranslatef(newX, newY, 0);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//王様
		if (topheight <= y) {
			tw = (int)Math.round(128 * m_scale);
			th = (int)Math.round(128 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texKingHead);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			
			int width = (int)Math.round(640 * m_scale * (m_nHolizontalNum - 1) + 320 * m_scale);
			int newX;
			int newY;
			
			if (x < 320 * m_scale) {
				// The king icon sits 140 × scale left of the board centre and 60 × scale below it.
				newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x - 140 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale) - (int)Math.round(60 * m_scale);	//調整
			} else if (width < x) {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale - (x - width) - 140 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale) - (int)Math.round(60 * m_scale); //調整
			} else {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale - 140 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale) - (int)Math.round(60 * m_scale); //調整
			}

			gl.glTranslatef(newX, newY, 0);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
			
			// The king rectangle spans the icon width and runs from newY − th up to the icon
			// centre.
			if(m_nowTouchType != SK_NOW_TOUCH_TYPE_MOVE){
				SKGLView vw = new SKGLView();
				vw.type = SKGLView.TYPE_KING;
				vw.id = 0;
				vw.x = newX - tw/2;
				vw.width = tw;
				vw.y = newY - th;
				vw.height = th;
				vw.nowx = x;
				vw.nowy = y;
				arrTouchObjects.add(vw);
			}
		}
		
		//ぱっち攻撃のナイフ登場
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_PUCHI_STEP2) {
			// First puchi phase: the front knife is drawn at the Y animated by
			// knifePuchiStep2Animation, before the barrel layers, so the barrel covers it.
			tw = (int)Math.round(320 * m_scale);
			th = (int)Math.round(320 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texKnifeFront);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();

			int newX = m_nAnimePuchiKnifeX;
			int newY = m_nAnimePuchiKnifeY;
			gl.glTranslatef(newX, newY, 0);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//樽の縁（地面）
		if (y < 586 * m_scale) {
			// Rim near the ground. nu is the tile column under the right screen edge, so columns
			// nu − 1 and nu are the visible ones; for example, scale 1 and X = 700 give nu = 1020
			// / 640 = 1, so columns 0 and 1.
			int nu = (int)((x + 320 * m_scale) / (640 * m_scale));
			int na = 0;
			int nb = 2;
			if (nu == 0) {
				na++;
			} else if (nu == m_nHolizontalNum) {
				nb--;
			}
			
			tw = (int)Math.round(640 * m_scale);
			th = (int)Math.round(226 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};										
			int textureVerties4[] = new int[]{
					0, (int)Math.round(226 * ((double)unit / 1024.0)), (int)Math.round(640 * ((double)unit / 1024.0)), (int)Math.round(226 * ((double)unit / 1024.0)),		//左上　右上		
					0, (int)Math.round(0 * ((double)unit / 1024.0)), (int)Math.round(640 * ((double)unit / 1024.0)), 0			//左下　右下
			};		
			
			// na and nb select which of the two candidate columns exist: nu 0 drops column −1, and
			// nu equal to the tile count drops the column past the right end.
			for (int nb2 = na; nb2 < nb; nb2++) {
				
				//BurrelBottom Image Loading
				int burrelbottom = 0;
				// The same one-time web swap as for Kurohige, done inside the loop. After the
				// first pass the bitmap field is null, so later passes only select the texture.
				if(m_bmpBurrelBottomFromWeb != null) {
					m_texBurrelBottomFromWeb = NSTexLoader.loadTextureWithBitmap(gl, m_bmpBurrelBottomFromWeb);
					m_bmpBurrelBottomFromWeb.recycle();
					m_bmpBurrelBottomFromWeb = null;
					if(m_texBurrelBottomFromWeb != 0) {
						int[] texs = new int[1];
						texs[0] = m_texBurrelBottom;
						gl.glDeleteTextures(1, texs, 0);
						m_texBurrelBottom = 0;
					}
				}

				//BurrelBottom Image Set
				if(m_texBurrelBottom != 0) {
					burrelbottom = m_texBurrelBottom;
				}else if(m_texBurrelBottomFromWeb != 0) {
					burrelbottom = m_texBurrelBottomFromWeb;
				}
	
				gl.glBindTexture(GL10.GL_TEXTURE_2D, burrelbottom);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glPushMatrix();

				// Column k = nu + nb2 − 1 is centred at 640 × scale × k + 320 × scale in the
				// world; subtracting X − 320 × scale gives its screen X.
				int newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x + 640 * m_scale * (nu + nb2 - 1));
				// The rim's Y follows the ground: 367 × scale below the sky centre, plus the
				// ground's rise.
				int newY = (int)Math.round(480 * m_scale) + (groundheight - y) - (int)Math.round(367 * m_scale);

				gl.glTranslatef(newX, newY, 0);
				gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties4));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				
			}
		}
		
		//樽の上部
		if (topheight <= y) {
			
			// The barrel top uses the same column rule as the rim.
			int nu = (int)((x + 320 * m_scale) / (640 * m_scale));
			int na = 0;
			int nb = 2;
			if (nu == 0) {
				na++;
			} else if (nu == m_nHolizontalNum) {
				nb--;
			}
			
			tw = (int)Math.round(640 * m_scale);
			th = (int)Math.round(200 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};										
			int textureVerties4[] = new int[]{
					0, (int)Math.round(200 * ((double)unit / 1024.0)), (int)Math.round(640 * ((double)unit / 1024.0)), (int)Math.round(200 * ((double)unit / 1024.0)),		//左上　右上		
					0, (int)Math.round(0 * ((double)unit / 1024.0)), (int)Math.round(640 * ((double)unit / 1024.0)), 0			//左下　右下
			};		
			
			for (int nb2 = na; nb2 < nb; nb2++) {
				
				int burtex = m_texBurrelTop;
				//If OK for load Bitmap from URL, set the Tex value and recycle the bitmap.
				if(m_bmpBurrelTopFromWeb != null) {
					m_texBurrelTopFromWeb = NSTexLoader.loadTextureWithBitmap(gl, m_bmpBurrelTopFromWeb);
					m_bmpBurrelTopFromWeb.recycle();
					m_bmpBurrelTopFromWeb = null;
					if(m_texBurrelTopFromWeb != 0) {
						int[] texs = new int[1];
						texs[0] = m_texBurrelTop;
						gl.glDeleteTextures(1, texs, 0);
						m_texBurrelTop = 0;
					}
				}
				if(m_texBurrelTop != 0) {
					burtex = m_texBurrelTop;
				}else if(m_texBurrelTopFromWeb != 0) {
					burtex = m_texBurrelTopFromWeb;
				}
				
				//TitleTex
				int burtexTitle = 0;
				if(m_bmpBurrelTopTitleFromWeb != null) {
					m_texBurrelTopTitleFromWeb = NSTexLoader.loadTextureWithBitmap(gl, m_bmpBurrelTopTitleFromWeb);
					m_bmpBurrelTopTitleFromWeb.recycle();
					m_bmpBurrelTopTitleFromWeb = null;
					if(m_texBurrelTopTitleFromWeb != 0) {
						int[] texs = new int[1];
						texs[0] = m_texBurrelTopTitle;
						gl.glDeleteTextures(1, texs, 0);
						m_texBurrelTopTitle = 0;
					}
				}
				if(m_texBurrelTopTitle != 0) {
					burtexTitle = m_texBurrelTopTitle;
				}else if(m_texBurrelTopTitleFromWeb != 0) {
					burtexTitle = m_texBurrelTopTitleFromWeb;
				}
				

				// The column where nu + nb2 equals 11, which is zero-based column 10, gets the
				// title texture; every other column gets the plain top.
				if(nu + nb2 == 11) {
					gl.glBindTexture(GL10.GL_TEXTURE_2D, burtexTitle);
				}else{
					gl.glBindTexture(GL10.GL_TEXTURE_2D, burtex);
				}
				
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glPushMatrix();
				
				int newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x + 640 * m_scale * (nu + nb2 - 1));
				// The strip centre is 580 × scale above the centre of the highest body row, so its
				// 200-high strip rests on that row's top edge.
				int newY = (int)Math.round(480 * m_scale) + (topheight - y) + (int)Math.round(960 * m_scale) - (int)Math.round(380 * m_scale);
				
				gl.glTranslatef(newX, newY, 0);
				gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties4));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();

			}
		}
		
		//樽の本体と穴
		int nv = (int)((y + 960 * m_scale - bottomheight) / (960 * m_scale));
		int na = 0;
		int nb = 2;
		if (nv == 0) {
			na++;
		} else if (nv == m_nVerticalNum) {
			nb--;
		} else if (m_nVerticalNum < nv) {
			nb = 0;
		}
		
		tw = (int)Math.round(640 * m_scale);
		th = (int)Math.round(960 * m_scale);
		textureVerties3 = new int[]{ 
				-tw * unit / 2, -th * unit / 2, 0, 
				tw * unit / 2, -th * unit / 2, 0,
				-tw * unit / 2, th * unit / 2, 0, 
				tw * unit / 2, th * unit / 2, 0,
		};										

		for (int nv2 = na; nv2 < nb; nv2++) {

			// Each row uses the same two-column rule as the rim and top.
			int nu = (int)((x + 320 * m_scale) / (640 * m_scale));
			int nua = 0;
			int nub = 2;
			if (nu == 0) {
				nua++;
			} else if (nu == m_nHolizontalNum) {
				nub--;
			}
			
			for (int nu2 = nua; nu2 < nub; nu2++) {

				// Row r = nv + nv2 − 1 is centred at bottomheight + 960 × scale × r in world Y,
				// mapped to the screen like the columns.
				int newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x + 640 * m_scale * (nu + nu2 - 1));
				int newY = (int)Math.round(480 * m_scale + bottomheight - y + 960 * m_scale * (nv + nv2 - 1));

				//Base Image Loading
				int burtexBase = m_texBurrelBase;
				//If OK for load Bitmap from URL, set the Tex value and recycle the bitmap.
				if(m_bmpBurrelBaseFromWeb != null) {
					// One-time web swap for the base and line body textures, the same as for the
					// other barrel parts.
					m_texBurrelBaseFromWeb = NSTexLoader.loadTextureWithBitmap(gl, m_bmpBurrelBaseFromWeb);
					m_bmpBurrelBaseFromWeb.recycle();
					m_bmpBurrelBaseFromWeb = null;
					if(m_texBurrelBaseFromWeb != 0) {
						int[] texs = new int[1];
						texs[0] = m_texBurrelBase;
						gl.glDeleteTextures(1, texs, 0);
						m_texBurrelBase = 0;
					}
				}

				//ただのテクスチャ
				if(m_texBurrelBase != 0) {
					burtexBase = m_texBurrelBase;
				}else if(m_texBurrelBaseFromWeb != 0) {
					burtexBase = m_texBurrelBaseFromWeb;
				}
				
				//Line Image Loading

				int burtexBaseLine = m_texBurrelBaseLine;
				if(m_bmpBurrelBaseLineFromWeb != null) {
					m_texBurrelBaseLineFromWeb = NSTexLoader.loadTextureWithBitmap(gl, m_bmpBurrelBaseLineFromWeb);
					m_bmpBurrelBaseLineFromWeb.recycle();
					m_bmpBurrelBaseLineFromWeb = null;
					if(m_texBurrelBaseLineFromWeb != 0) {
						int[] texs = new int[1];
						texs[0] = m_texBurrelBaseLine;
						gl.glDeleteTextures(1, texs, 0);
						m_texBurrelBaseLine = 0;
					}
				}
				
				if(m_texBurrelBaseLine != 0) {
					burtexBaseLine = m_texBurrelBaseLine;
				}else if(m_texBurrelBaseLineFromWeb != 0) {
					burtexBaseLine = m_texBurrelBaseLineFromWeb;
				}
				
				int burtexBody;
				// The body column where nu + nu2 equals 11 uses the line texture instead of the
				// plain base.
				if(nu2 + nu == 11) {
					burtexBody = burtexBaseLine;
				}else{
					burtexBody = burtexBase;
				}
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, burtexBody);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glPushMatrix();
				
				gl.glTranslatef(newX, newY, 0);
				gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();

				//穴
				int tate = 0;
				// Hole rows are 240 × scale apart, four per tile, counted from the tile bottom.
				// The range from tate to tatemax limits the loop to rows that can be on screen.
				int tatemax = 4;
				// For the lower tile, its bottom edge newY − 480 × scale is negative when part of
				// the tile is below the screen. For example, −500 at scale 1 gives tate = 500 /
				// 240 = 2, which skips rows 0 and 1.
				if (nv2 == 0) {
					tate = newY - (int)Math.round(480 * m_scale);
					tate = -tate / (int)Math.round(240 * m_scale);
					if (tate < 0) {
						tate = 0;
					}
				} else if (nv2 == 1) {
					// For the upper tile, rows run up to (960 × scale − bottom edge) / 240 × scale
					// + 1, capped at 4. For example, a bottom edge at 500 gives 460 / 240 + 1 = 2
					// rows.
					tatemax = (int)Math.round(960 * m_scale) - (newY - (int)Math.round(480 * m_scale));
					tatemax = tatemax / (int)Math.round(240 * m_scale) + 1;
					if (tatemax > 4) {
						tatemax = 4;
					}
				}

				for (int tate2 = tate; tate2 < tatemax; tate2++) {
					
					int yoko = 0;
					int yokomax = 5;
					// The same trimming is applied across the tile: columns are 128 × scale apart,
					// five per tile. The left tile skips columns off the left edge, and the right
					// tile stops after those that can reach the right edge.
					if (nu2 == 0) {
						yoko = newX - (int)Math.round(320 * m_scale);
						yoko = -(yoko / (int)Math.round(128 * m_scale));
						if (yoko < 0) {
							yoko = 0;
						}
					} else if (nu2 == 1) {
						yokomax = (int)Math.round(640 * m_scale) - (newX - (int)Math.round(320 * m_scale));
						yokomax = yokomax / (int)Math.round(128 * m_scale) + 1;
						if (yokomax > 5) {
							yokomax = 5;
						}
					}
					
					for (int yoko2 = yoko; yoko2 < yokomax; yoko2++) {

						// Holes are numbered from the top-left, left to right across all tiles, H
						// × 5 per row. With 3 tiles high and 2 across, the top-left hole is 0 and
						// the bottom-right hole is (2 × 4 + 3) × 10 + 9 = 119.
						int no = Math.round(((m_nVerticalNum - 1 - (nv + nv2 - 1)) * 4 + (4 - (tate2 + 1))) * (m_nHolizontalNum * 5) + ((nu + nu2 - 1) * 5 + yoko2));
						// Hole state is held in the activity's m_holes array, so the context must
						// be the SKGameActivity and the array must cover every hole number.
						SKHole oHole = ((SKGameActivity)m_context).m_holes[no];
						tw = (int)Math.round(192 * m_scale);
						th = (int)Math.round(192 * m_scale);
						
						// ax and ay give the lower-left corner of this tile on screen.
						int ax = newX - (int)Math.round(320 * m_scale); 
						int ay = newY - (int)Math.round(480 * m_scale);
						int ast = (int)Math.round(640 * m_scale); 
						int ath = (int)Math.round(960 * m_scale);
						//ナイフの中心
						int holeX = ast / 20 + ast / 5 * yoko2 + ast / 10 * (tate2 % 2) + ax; 
						// Odd rows shift half a column right, giving a staggered grid. At scale 1,
						// the hole at yoko 0, tate 1 is at x = ax + 32 + 64 and y = ay + 240 + 96.
						int holeY = ath / 4 * (tate2) + tw / 2 + ay;

						// onKnifeAnimation marks the hole stabbed at the start of STEP2, so from
						// then on the hole's knife is drawn here as well as by the STEP2 overlay.
						if(oHole.isStabbed == true && oHole.isPickAnimation == false){
							
							tw = (int)Math.round(192 * m_scale);
							th = (int)Math.round(192 * m_scale);
							
							textureVerties3 = new int[]{ 
									-tw * unit / 2, -th * unit / 2, 0, 
									tw * unit / 2, -th * unit / 2, 0,
									-tw * unit / 2, th * unit / 2, 0, 
									tw * unit / 2, th * unit / 2, 0
							};
							
							//作成時にArrayList（全部のナイフ）に入れたテクスチャを使う
							if(oHole.isTouchDown){
								// The pressed variant is used while isTouchDown is set on the
								// hole. Both lists are indexed by the hole's color.
								int knife_i = m_arrTexKnifeDown.get(oHole.color);
								gl.glBindTexture(GL10.GL_TEXTURE_2D, knife_i);
							}else{
								int knife_i = m_arrTexKnife.get(oHole.color);
								gl.glBindTexture(GL10.GL_TEXTURE_2D, knife_i);
							}
							
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							gl.glPushMatrix();
							
							gl.glTranslatef(holeX, holeY, 0);
							gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
							gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
							gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
							gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
							gl.glPopMatrix();
							
							//Check a Knife have Commented or No Commented.
							if(oHole.isCommented) {
								
								// The comment icon is 64 × scale square and sits 70 × scale above
								// the knife centre.
								int cw = (int)Math.round(64 * m_scale);
								int ch = (int)Math.round(64 * m_scale);
								
								int textureVerties6[] = new int[]{ 
										-cw * unit / 2, -ch * unit / 2, 0, 
										cw * unit / 2, -ch * unit / 2, 0,
										-cw * unit / 2, ch * unit / 2, 0, 
										cw * unit / 2, ch * unit / 2, 0,
								};
								
								//comment icon tex Use
								gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texKnifeComment);
								gl.glMatrixMode(GL10.GL_MODELVIEW);
								gl.glLoadIdentity();
								gl.glPushMatrix();
								
								gl.glTranslatef(holeX - (int)Math.round(0.0 * m_scale), holeY - (int)Math.round(70.0 * m_scale), 0);
								gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
								gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties6));
								gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
								gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
								gl.glPopMatrix();
							}
						}
						
						// The indicator turns about its own centre, which is placed nIndicatorX
						// from the hole; it is drawn whether or not the hole is stabbed.
						if(oHole.isIndicator) {
							
							int iw = (int)Math.round(64 * m_scale);
							int ih = (int)Math.round(64 * m_scale);
							
							int textureVerties7[] = new int[]{ 
									-iw * unit / 2, -ih * unit / 2, 0, 
									iw * unit / 2, -ih * unit / 2, 0,
									-iw * unit / 2, ih * unit / 2, 0, 
									iw * unit / 2, ih * unit / 2, 0,
							};
							
							gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texIndicator);
							gl.glMatrixMode(GL10.GL_MODELVIEW);
							gl.glLoadIdentity();
							gl.glPushMatrix();
							
							gl.glTranslatef(oHole.nIndicatorX + holeX, holeY, 0);
							gl.glRotatef(oHole.nIndicatorDeg, 0, 0, 1);
							
							gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
							gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties7));
							gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
							gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
							gl.glPopMatrix();
							
						}
						
						// A rectangle is recorded for every visible hole, stabbed or not, with its
						// id set to the hole number.
						if(m_nowTouchType != SK_NOW_TOUCH_TYPE_MOVE){
							SKGLView vw = new SKGLView();
							vw.type = SKGLView.TYPE_KNIFE;
							vw.id = no;
							// Only the middle third of the knife width and the band from 0.1 to
							// 0.9 of its height below holeY count as a hit. At scale 1 this is x
							// from holeX − 32 with width 64, and y from holeY − 173 with height
							// 153.
							vw.x = holeX - tw/2 + tw/3;
							vw.width = tw/3;
							vw.y = holeY - th + th/10;
							vw.height = th*8/10;
							vw.nowx = x;
							vw.nowy = y;
							arrTouchObjects.add(vw);
						}
						
					}
				}
			}
		}
		
		//村人
		if (topheight <= y && m_nowAnimeType < SKGL_NOW_ANIME_TYPE_HIT_STEP2) {
			// People are drawn only at the barrel top and only until HIT_STEP2.
			if (m_arrPeople != null) {
				tw = (int)Math.round(128 * m_scale);
				th = (int)Math.round(128 * m_scale);
				textureVerties3 = new int[]{ 
						-tw * unit / 2, -th * unit / 2, 0, 
						tw * unit / 2, -th * unit / 2, 0,
						-tw * unit / 2, th * unit / 2, 0, 
						tw * unit / 2, th * unit / 2, 0,
				};
				
				// Up to four people are drawn in list order, 160 × scale apart starting at 80,
				// which gives 80, 240, 400 and 560 at scale 1.
				int peopleMax = 4;
				for (int j = 0; j < peopleMax; j++) {
					
					if (m_arrPeople.size() <= j) {
						break;
					}
					SKPeople people = m_arrPeople.get(j);
					// Locks the same object as the loader thread, so a bitmap is not uploaded
					// while it is being assigned.
					synchronized (people) {
						//generate Texture From Bitmap.
						int tex = m_texNoImage;
						// isTex with a non-null bitmap means a new image: it is uploaded once at
						// 128 × 128, then recycled and cleared. Otherwise the existing tex is
						// reused, and the no-image texture is shown when isTex is false or tex is
						// not positive.
						if(people.isTex) {
							if(people.bmp != null) {
								people.tex = NSTexLoader.loadTextureWithBitmap(gl, people.bmp, 128.0f, 128.0f);
								people.bmp.recycle();
								people.bmp = null;
							}
							if(people.tex > 0) {
								tex = people.tex;
							}
						}
						gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
						gl.glMatrixMode(GL10.GL_MODELVIEW);
						gl.glLoadIdentity();
						gl.glPushMatrix();
						
						int width = (int)Math.round(640 * m_scale * (m_nHolizontalNum - 1) + 320 * m_scale);
						int newX;
						int newY;
						
						if (x < 320 * m_scale) {
							newX = (int)Math.round((j * 160 + 80) * m_scale + 320 * m_scale - x);
							newY = (int)Math.round(960 * m_scale + (topheight - arrowright - y) + 108 * m_scale);
						} else if (width < x) {
							newX = (int)Math.round((j * 160 + 80) * m_scale - (x - width));
							newY = (int)Math.round(960 * m_scale + (topheight - arrowright - y) + 108 * m_scale);
						} else {
							newX = (int)Math.round((j * 160 + 80) * m_scale);
							newY = (int)Math.round(960 * m_scale + (topheight - arrowright - y) + 108 * m_scale);
						}

						gl.glTranslatef(newX, newY, 0);
						gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
						gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
						gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
						gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
						gl.glPopMatrix();
						
						// The SKPeople entry itself is updated and added as a touch object, so its
						// position fields change on every frame that records touches.
						if(m_nowTouchType != SK_NOW_TOUCH_TYPE_MOVE){
							people.type = SKGLView.TYPE_PEOPLE;
							people.id = people.id;
							people.x = newX - tw/2;
							people.width = tw;
							people.y = newY - th;
							people.height = th;
							people.nowx = x;
							people.nowy = y;
							arrTouchObjects.add(people);
						}
					}
				}
			}
		}
		
		//樽の下に隠れる部分（影）
		tw = (int)Math.round(640 * m_scale);
		th = (int)Math.round(960 * m_scale);
		textureVerties3 = new int[]{ 
				-tw * unit / 2, -th * unit / 2, 0, 
				tw * unit / 2, -th * unit / 2, 0,
				-tw * unit / 2, th * unit / 2, 0, 
				tw * unit / 2, th * unit / 2, 0,
		};
		
		// The shadow layer follows the barrel horizontally and is pinned vertically between the
		// ground and the top.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texBurrelShadow);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glPushMatrix();

		int newX = (int)Math.round(480 * m_scale - 160 * m_scale);
		int newY = (int)Math.round(480 * m_scale);
		int width = (int)Math.round(640 * m_scale * (m_nHolizontalNum - 1) + 320 * m_scale);
		// height is the Y above which the shadow starts moving with the scroll. For scale 1 and 3
		// tiles: 586 + 1920 + 240 − 40 = 2706.
		int height = (int)Math.round(bottomheight + 960 * m_scale * (m_nVerticalNum - 1) + 240 * m_scale) - arrowright;
		
		if (x < 320 * m_scale) {
			newX += 320 * m_scale - x;
		} else if (width < x) {
			newX -= x - width;
		}
		
		// Below the ground line the shadow rises with the ground; above height it moves by height
		// − Y − arrowright.
		if (y < groundheight) {
			newY += groundheight - y;
		} else if (height < y) {
			newY += height - y - arrowright;
		}
		
		gl.glTranslatef(newX, newY, 0);
		gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties2));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();

		//ナイフstep1
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_STEP1) {
			// STEP1 draws the side-view knife at the X slid by knifeStep1Animation, in the colour
			// from m_sKnifeColor.
			tw = (int)Math.round(220 * m_scale);
			th = (int)Math.round(220 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			int knife_i = m_arrTexKnifeRight.get(m_sKnifeColor);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, knife_i);
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			
			newX = m_nAnimeKnifeStep1X;
			newY = m_nAnimeKnifeStep1Y;
			gl.glTranslatef(newX, newY, 0);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//ナイフstep2
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_STEP2) {
			// STEP2 draws the knife centred on the screen, its size scaled from 1.5 down to 1,
			// using the same knife list the hole draws from.
			tw = (int)Math.round(192 * m_scale * m_nAnimeKnifeStep2Scale);
			th = (int)Math.round(192 * m_scale * m_nAnimeKnifeStep2Scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			int knife_i = m_arrTexKnife.get(m_sKnifeColor);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, knife_i);
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			
			newX = (int)Math.round(320 * m_scale);
			newY = (int)Math.round(480 * m_scale);
			gl.glTranslatef(newX, newY, 0);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//ぱっち攻撃
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_PUCHI_STEP3) {
			// PUCHI_STEP3: the front knife falls, spins and fades as knifePuchiStep3Animation
			// changes its fields. It is drawn after the barrel, so it covers it.
			tw = (int)Math.round(320 * m_scale);
			th = (int)Math.round(320 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texKnifeFront);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();

			gl.glTranslatef(m_nAnimePuchiKnifeX, m_nAnimePuchiKnifeY, 0);
			gl.glRotatef(m_nAnimePuchiKnifeRotate,0,0,1);
			gl.glColor4f(1, 1, 1, m_nAnimePuchiKnifeAlpha);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//小さい星・きらめき
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP3) {
			
			// The HIT_STEP3 sparkle sits at (480, 400) × scale and rotates about its centre.
			tw = (int)Math.round(175 * m_scale);
			th = (int)Math.round(175 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texTwink);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();

			gl.glTranslatef((int)Math.round(480 * m_scale), (int)Math.round(400 * m_scale), 0);
			gl.glRotatef(m_nAnimeTwinkRotate,0,0,1);
			gl.glColor4f(1, 1, 1, 1);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}

		//紙吹雪
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_HIT_STEP5) {
			
			// HIT_STEP5 draws three confetti sheets at fixed X positions, each with its own Y and
			// alpha driven by a separate knifeHitStep5Animation thread.
			int ptex[] = new int[]{
				m_texPaperSnow001,
				m_texPaperSnow002,
				m_texPaperSnow003
			};
			int px[] = new int[]{
					(int)Math.round(320 * m_scale),
					(int)Math.round(452 * m_scale),
					(int)Math.round(196 * m_scale)
			};
			int py[] = new int[]{
				m_nAnimePaperSnow001Y,
				m_nAnimePaperSnow002Y,
				m_nAnimePaperSnow003Y
			};
			float palpha[] = new float[]{
				m_nAnimePaperSnow001Alpha,
				m_nAnimePaperSnow002Alpha,
				m_nAnimePaperSnow003Alpha
			};
			int wpaper = (int)Math.round(300 * m_scale);
			int hpaper = (int)Math.round(300 * m_scale);
			for (int k = 0; k < ptex.length; k++) {
				tw = wpaper;
				th = hpaper;
				textureVerties3 = new int[]{ 
						-tw * unit / 2, -th * unit / 2, 0, 
						tw * unit / 2, -th * unit / 2, 0,
						-tw * unit / 2, th * unit / 2, 0, 
						tw * unit / 2, th * unit / 2, 0,
				};
				
				gl.glBindTexture(GL10.GL_TEXTURE_2D, ptex[k]);
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				gl.glPushMatrix();

				gl.glTranslatef(px[k], py[k], 0);
				gl.glColor4f(1, 1, 1, palpha[k]);
				gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
				gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
			}
		}
		
		//エンディング（暗転）
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_ENDING_STEP2) {

			// ENDING_STEP2 draws an untextured full-screen black quad whose per-vertex alpha
			// darkens the scene. The quad is moved by half its size so that it covers 0 to 640 and
			// 0 to 960, scaled.
			tw = (int)Math.round(640 * m_scale);
			th = (int)Math.round(960 * m_scale);
			int[] vertices = new int[]{
				-tw * unit / 2, -th * unit / 2, 0,
				tw * unit / 2, -th * unit / 2, 0,
				-tw * unit / 2, th * unit / 2, 0,
				tw * unit / 2, th * unit / 2, 0
			};
			float[] colors = new float[]{
				0, 0, 0, m_nAnimeBlackAlpha,
				0, 0, 0, m_nAnimeBlackAlpha,
				0, 0, 0, m_nAnimeBlackAlpha,
				0, 0, 0, m_nAnimeBlackAlpha
			};

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();
			gl.glTranslatef(tw / 2.0f, th / 2.0f, 0);
			// Texturing is turned off for the colour-array draw and restored afterwards, with the
			// colour array disabled again, because the later quads rely on GL_TEXTURE_2D and no
			// colour array.
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(vertices));
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(colors));
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glPopMatrix();
		}
		
		//祝福メッセージ
		if (m_nowAnimeType == SKGL_NOW_ANIME_TYPE_SOMEONE_HIT) {
			
			// The bless message fades in with the town during SOMEONE_HIT. The translate arguments
			// also overwrite newX and newY.
			tw = (int)Math.round(560 * m_scale);
			th = (int)Math.round(560 * m_scale);
			textureVerties3 = new int[]{ 
					-tw * unit / 2, -th * unit / 2, 0, 
					tw * unit / 2, -th * unit / 2, 0,
					-tw * unit / 2, th * unit / 2, 0, 
					tw * unit / 2, th * unit / 2, 0,
			};
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_texBlessMessage);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glPushMatrix();

			gl.glTranslatef(newX = (int)Math.round(320 * m_scale), newY = (int)Math.round(616 * m_scale), 0);
			gl.glColor4f(1, 1, 1, m_nAnimeBlessMsgAlpha);
			gl.glVertexPointer(3, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties3));
			gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, makeIntBuffer(textureVerties1));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		
		//樽の段数
		int tatenum = m_numberOfHole / 100;
		// One level number is drawn per 100 holes; for example, 360 holes gives 3. basex keeps the
		// numbers at 600 × scale and moves them left with the barrel past the right scroll edge.
		int basex = (int)Math.round(600 * m_scale);
		if (width < x) {
			basex -= x - width;
		}
		
		for (int up = 0; up < tatenum; up++) {
			int val = tatenum - up;		//上から数えるので減
			// The numbers are spaced 240 × scale apart upward from bottomheight. up = 0 is the
			// lowest and shows tatenum, so the top number reads 1.
			int posY = (int)Math.round(bottomheight - y + 240 * m_scale * up);
			if (posY >= 0 && posY <= (int)Math.round(960 * m_scale)) {
			}
			m_NumericSprite2.setValue(val);
			//桁数
			int keta = 0;
			// keta counts extra digits, so each extra digit shifts the number 20 × scale to the
			// left: 7 gives 0, 12 gives 1, 100 gives 2.
			for (; val / 10 > 0; val /= 10) {
				keta++;
			}
			m_NumericSprite2.draw(gl, basex - (int)Math.round(20 * m_scale * keta), posY, 100.0f, 100.0f);
		}
		
		//taruネタ
		if (topheight <= y) {
			// The header text block on the barrel top. Label textures must be drawn between
			// beginDrawing and endDrawing, and NumericSprite draws the numbers only after
			// endDrawing.
			m_lmLabel.beginDrawing(gl, (int)Math.round(640 * m_scale), (int)Math.round(960 * m_scale));
			if (x < 320 * m_scale) {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale + 320 * m_scale - x - 60 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale) - (int)Math.round(20 * m_scale);
			} else if (width < x) {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale - (x - width) - 60 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale) - (int)Math.round(20 * m_scale);
			} else {
				newX = (int)Math.round(480 * m_scale - 160 * m_scale - 60 * m_scale);
				newY = (int)Math.round(480 * m_scale) + (topheight - arrowright - y) + (int)Math.round(960 * m_scale) + (int)Math.round(325 * m_scale) - (int)Math.round(20 * m_scale);
			}
			// Label rows sit 30 × scale apart below newY: barrel number, remaining holes, elapsed
			// time with two colons, then the two message lines.
			m_lmLabel.draw(gl, newX, newY, m_texWordTaru);
			m_lmLabel.draw(gl, (int)Math.round(100 * m_scale) + newX, newY, m_texWordTaruNo);
			m_lmLabel.draw(gl, newX, newY - (int)Math.round(30 * m_scale), m_texWordLastHole);
			m_lmLabel.draw(gl, (int)Math.round(180 * m_scale) + newX, newY - (int)Math.round(34 * m_scale), m_texWordLastHoleSlash);
			m_lmLabel.draw(gl, newX, newY - (int)Math.round(60 * m_scale), m_texWordPassTime);
			m_lmLabel.draw(gl, (int)Math.round(150 * m_scale) + newX, newY - (int)Math.round(60 * m_scale), m_texWordPassTimeColon);
			m_lmLabel.draw(gl, (int)Math.round(195 * m_scale) + newX, newY - (int)Math.round(60 * m_scale), m_texWordPassTimeColon);
			m_lmLabel.draw(gl, (int)Math.round(0 * m_scale) + newX, newY - (int)Math.round(90 * m_scale), m_texWordMessage1);
			m_lmLabel.draw(gl, (int)Math.round(0 * m_scale) + newX, newY - (int)Math.round(120 * m_scale), m_texWordMessage2);
			
			// subX and subY place the champ_past string near the people row. Inside the centred
			// range, X depends on whether scale is at least 1.25.
			int subX;
			int subY;
			if (x < 320 * m_scale) {
				subX = (int)Math.round(180 * m_scale + 320 * m_scale - x);
				subY = (int)Math.round(960 * m_scale + (topheight - arrowright - y));
			} else if (width < x) {
				subX = (int)Math.round(180 * m_scale - (x - width));
				subY = (int)Math.round(960 * m_scale + (topheight - arrowright - y));
			} else {
				subX = (int)Math.round(190 * m_scale);
				if (1.25 <= m_scale) {
					subX = (int)Math.round(200 * m_scale);
				}
				subY = (int)Math.round(960 * m_scale + (topheight - arrowright - y));
			}
			
			m_lmLabel.draw(gl, subX, subY, m_texWordMinasama);
			m_lmLabel.endDrawing(gl);
			// The values fill the gaps left in the labels: the taru id after "No.", remaining and
			// total holes either side of the slash, and hours, minutes and seconds between the
			// colons.
			m_NumericSprite.setValue(m_taruID);
			m_NumericSprite.draw(gl, (int)Math.round(150 * m_scale) + newX, newY, 100.0f, 100.0f);
			m_NumericSprite.setValue(m_numberOfRemainHole);
			m_NumericSprite.draw(gl, (int)Math.round(100 * m_scale) + newX, newY - (int)Math.round(34 * m_scale), 100.0f, 100.0f);
			m_NumericSprite.setValue(m_numberOfHole);
			m_NumericSprite.draw(gl, (int)Math.round(190 * m_scale) + newX, newY - (int)Math.round(34 * m_scale), 100.0f, 100.0f);
			// Negative timer values are clamped to 0 here, which also overwrites the stored field.
			if (m_numberOfHour < 0)
				m_numberOfHour = 0;
			m_NumericSprite.setValue(m_numberOfHour); m_NumericSprite.draw(gl, (int)Math.round(100 * m_scale) + newX, newY - (int)Math.round(64 * m_scale), 100.0f, 100.0f);
			if (m_numberOfMinute < 0)
				m_numberOfMinute = 0;
			m_NumericSprite.setValue(m_numberOfMinute, 2); m_NumericSprite.draw(gl, (int)Math.round(160 * m_scale) + newX, newY - (int)Math.round(64 * m_scale), 100.0f, 100.0f);
			if (m_numberOfSec < 0)
				m_numberOfSec = 0;
			m_NumericSprite.setValue(m_numberOfSec, 2); m_NumericSprite.draw(gl, (int)Math.round(210 * m_scale) + newX, newY - (int)Math.round(64 * m_scale), 100.0f, 100.0f);
			
			//コメント
			if(m_arrComment != null) {
				// A pending comment list, from the constructor or setOfficialComment, is turned
				// into textures on the GL thread. The LabelMaker is created once, and for later
				// batches it is shut down and initialised again.
				if(m_lmOfficialComment != null) {
					m_lmOfficialComment.shutdown(gl);
				}else{
					m_lmOfficialComment = new LabelMaker(true, 512, 512);
				}
				m_lmOfficialComment.initialize(gl);
				m_lmOfficialComment.beginAdding(gl);
				for(String str : m_arrComment) {
					// Each comment is added at 640 × scale by 30 × scale using m_paintComment, and
					// the returned ids are appended to m_arrTexComment.
					int texStr = m_lmOfficialComment.add(gl, null, str, m_paintComment, (int)Math.round(640 * m_scale), (int)Math.round(30 * m_scale), true);
					m_arrTexComment.add(texStr);
				}
				m_lmOfficialComment.endAdding(gl);
				// Clearing the list marks the batch as done and lets setOfficialComment accept
				// another one.
				m_arrComment = null;
			}
			
			// Only the head of m_arrTexComment is shown. With no ids nothing is drawn, but the
			// begin and end calls still run.
			if(m_lmOfficialComment != null) {
				m_lmOfficialComment.beginDrawing(gl, (int)Math.round(640 * m_scale), (int)Math.round(960 * m_scale));
				if(m_arrTexComment.size() > 0) {
					if (x < 320 * m_scale) {
						subX = (int)Math.round(0 * m_scale + 320 * m_scale - x);
						subY = (int)Math.round(960 * m_scale + (topheight - arrowright - y) + 190 * m_scale);
					} else if (width < x) {
						subX = (int)Math.round(0 * m_scale - (x - width));
						subY = (int)Math.round(960 * m_scale + (topheight - arrowright - y) + 190 * m_scale);
					} else {
						subX = (int)Math.round(0 * m_scale);
						subY = (int)Math.round(960 * m_scale + (topheight - arrowright - y) + 190 * m_scale);
					}
					m_lmOfficialComment.draw(gl, subX, subY, m_arrTexComment.get(0));
				}
				m_lmOfficialComment.endDrawing(gl);
			}
		}
		
		// The finished list is published with a single reference assignment.
		synchronized(m_arrTouchObjects) {
			m_arrTouchObjects = arrTouchObjects;
		}
		
		// Called on the GL thread after all drawing for the frame is done.
		if(m_delegate != null) {
			m_delegate.skGameGLDidDraw();
		}
		
	}
	
	/**
	 * Sets a pixel projection with the origin at the bottom-left and Y pointing up. Every
	 * placement in onDrawFrame and the Y flip in touchObject assume this.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, width, 0, height);
	}
	
	/**
	 * Runs on the GL thread when the surface and context are created, and again if the context is
	 * recreated, because textures do not survive that. In that case the label makers and sprites
	 * are shut down and initialised again.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		m_gl = gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glShadeModel(GL10.GL_FLAT);

		// Bundled images are loaded here. Backgrounds and the no-image icon are decoded without
		// alpha (RGB_565), and the transparent effects use ARGB_4444.
		m_texGround = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_background_ground, Bitmap.Config.RGB_565);
		m_texSky = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_background_sky, Bitmap.Config.RGB_565);
		m_texKurohige = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_kurohige, 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP);
		m_texBoadHead = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_board_head);
		m_texNoImage = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_icon_noimage_champ, Bitmap.Config.RGB_565);
		
		//王様の画像は同期でロードしてテクスチャにする
		try {
			// The king image is downloaded here on the GL thread, blocking this callback. Any
			// exception, including a failed download, falls back to the no-image texture.
			Bitmap bmp = NSTexLoader.loadBitmapWithURL(m_ImgHeadUrl + "?w=64", 64.0f, 64.0f, NSTexLoader.FILL, Bitmap.Config.RGB_565);
			m_texKingHead = NSTexLoader.loadTextureWithBitmap(gl, bmp, 64.0f, 64.0f);
			bmp.recycle();
		}catch(Exception e) {
			m_texKingHead = m_texNoImage;
		}
		
		// Bundled barrel textures are used until the web versions are uploaded in onDrawFrame,
		// which deletes these and zeroes their fields.
		m_texBurrelBase = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_burrel_base, 512.0f, 512.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP);
		m_texBurrelBaseLine = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_burrel_base_line, 512.0f, 512.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP);
		m_texBurrelTop = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_burrel_top, 512.0f, 512.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP);
		m_texBurrelTopTitle = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_burrel_top_title, 512.0f, 512.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP);
		m_texBurrelBottom = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_burrel_bottom, 512.0f, 512.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP);
		m_texBurrelShadow = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_burrel_shadow);	
		m_texTwink = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_drama_twink, Bitmap.Config.ARGB_4444);
		m_texTown = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_sprash, Bitmap.Config.RGB_565);
		m_texPaperSnow001 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_crebrate_papersnow001, Bitmap.Config.ARGB_4444);
		m_texPaperSnow002 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_crebrate_papersnow002, Bitmap.Config.ARGB_4444);
		m_texPaperSnow003 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_crebrate_papersnow003, Bitmap.Config.ARGB_4444);
		m_texBlessMessage = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_bless_message, Bitmap.Config.ARGB_4444);
		
		m_texIndicator = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_indicator);
		
		// The list order must match the hole color values 0 to 3; the pressed and side-view lists
		// use the same order.
		m_arrTexKnife = new ArrayList<Integer>();
		int knife0 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c000);
		m_arrTexKnife.add(knife0);
		int knife1 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c001);
		m_arrTexKnife.add(knife1);
		int knife2 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c002);
		m_arrTexKnife.add(knife2);
		int knife3 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c003);
		m_arrTexKnife.add(knife3);
		
		m_arrTexKnifeDown = new ArrayList<Integer>();
		int knifeDown0 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c000_down);
		m_arrTexKnifeDown.add(knifeDown0);			
		int knifeDown1 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c001_down);
		m_arrTexKnifeDown.add(knifeDown1);			
		int knifeDown2 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c002_down);
		m_arrTexKnifeDown.add(knifeDown2);
		int knifeDown3 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_c003_down);
		m_arrTexKnifeDown.add(knifeDown3);
		
		m_arrTexKnifeRight = new ArrayList<Integer>();
		int knifeRight0 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_right_blade_c000);
		m_arrTexKnifeRight.add(knifeRight0);
		int knifeRight1 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_right_blade_c001);
		m_arrTexKnifeRight.add(knifeRight1);
		int knifeRight2 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_right_blade_c002);
		m_arrTexKnifeRight.add(knifeRight2);
		int knifeRight3 = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_right_blade_c003);
		m_arrTexKnifeRight.add(knifeRight3);
		
		m_texKnifeFront = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_knife_front_blade_c000);
		m_texKnifeComment = NSTexLoader.loadTexture(gl, m_context, R.drawable.sk_r_icon_comment);
		
		// The barrel message is split on newlines. Only the first two lines are used, and a
		// missing line becomes an empty label.
		String str1 = "";
		String str2 = "";
		if(m_TaruMessage != null) {
			String[] text = m_TaruMessage.split("\n");
			if (0 < text.length)
				str1 = text[0];
			if (1 < text.length)
				str2 = text[1];
		}
		
		// When the surface is recreated, the existing maker is shut down and initialised again
		// rather than replaced.
		if(m_lmLabel != null) {
			m_lmLabel.shutdown(gl);
		}else{
			m_lmLabel = new LabelMaker(true, 512, 512);
		}
		m_lmLabel.initialize(gl);
		m_lmLabel.beginAdding(gl);
		
		// All label strings are added between beginAdding and endAdding, and the returned ids are
		// what onDrawFrame draws.
		m_texWordTaru = m_lmLabel.add(gl, m_context.getString(R.string.barrel_num) + ":", m_paintLabel);
		m_texWordLastHole = m_lmLabel.add(gl, m_context.getString(R.string.remain_num) + ":", m_paintLabel);
		m_texWordPassTime = m_lmLabel.add(gl, m_context.getString(R.string.time_past) + ":", m_paintLabel);
		m_texWordTaruNo = m_lmLabel.add(gl, "No.", m_paintLabel2);
		m_texWordLastHoleSlash = m_lmLabel.add(gl, "/", m_paintLabel2);
		m_texWordPassTimeColon = m_lmLabel.add(gl, ":", m_paintLabel);
		m_texWordMessage1 = m_lmLabel.add(gl, str1, m_paintLabel3);
		m_texWordMessage2 = m_lmLabel.add(gl, str2, m_paintLabel3);
		
		m_texWordMinasama = m_lmLabel.add(gl, m_context.getString(R.string.champ_past), m_paintMinasama);
		
		// A new, empty comment id list; any ids from an earlier context are discarded with the old
		// list.
		m_arrTexComment = new ArrayList<Integer>();		//テクスチャIDを格納
		
		m_lmLabel.endAdding(gl);
		
		// Both sprites follow the same reuse pattern; the second uses the white level-number
		// paint.
		if(m_NumericSprite != null) {
			m_NumericSprite.shutdown(gl);
		}else{
			m_NumericSprite = new NumericSprite();
		}
		m_NumericSprite.initialize(gl, m_paintLabel2);
		
		if(m_NumericSprite2 != null) {
			m_NumericSprite2.shutdown(gl);
		}else{
			m_NumericSprite2 = new NumericSprite();
		}
		m_NumericSprite2.initialize(gl, m_paintLabel4);
		
		//特殊画像は別スレッドでロードする
		loadSpecialImageInBackground(gl);
	
	}
	
	/**
	 * Accepted only when no comment batch is pending; a list passed while one is pending is
	 * ignored. Accepting a list also enables commentNext.
	 */
	public void setOfficialComment(ArrayList<String> arrComment) {
		if(m_arrComment == null) {
			m_arrComment = arrComment;
			isCanNextComment = true;
		}
	}
	
	/**
	 * Accepted only when no list is set yet and the new one is non-null; it then starts the icon
	 * loader.
	 */
	public void setPeopleList(ArrayList<SKPeople> arrPeople) {
		if(m_arrPeople == null && arrPeople != null) {
			m_arrPeople = arrPeople;
			loadPeopleImageInBackground(m_gl);
		}
	}
	
	/**
	 * Loads each person's 64 × 64 icon on a new thread. onDrawFrame uploads each icon as it
	 * appears, since every person is locked separately.
	 */
	private void loadPeopleImageInBackground(final GL10 gl) {
		//人の画像はバックグラウンドでロードしておく
		Thread thread = new Thread(new Runnable() {
			public void run() {
                // The whole loop holds the people lock, so recycleBitmap waits for it to finish. A
                // loader that starts after recycling exits at once without setting
                // isCanNextPeople.
                synchronized(m_objLockLoadingPeopleImage) {
                    if(m_bRecycledPeopleImage) {
                        return;
                    }
                    for(SKPeople people : m_arrPeople) {
                        // Each person is locked individually, the same lock onDrawFrame takes
                        // before uploading that person's bitmap.
                        synchronized(people) {
                            try {
                                Bitmap bmp = NSTexLoader.loadBitmapWithURL(people.iconUrl + "?w=64", 64.0f, 64.0f, NSTexLoader.FILL, Bitmap.Config.RGB_565);
                                people.bmp = bmp;
                                people.isTex = true;
                            }catch(Exception e) {
                                // A failed download clears bmp and isTex, so that person keeps the
                                // no-image texture.
                                people.bmp = null;
                                people.isTex = false;
                            }
                        }
                    }
                }
				// Written after the lock is released; from then on peopleNext can rotate the list.
				isCanNextPeople = true;
			}
		});
		thread.start();
	}
	
	/**
	 * 重い特殊画像を別スレッドでロードする(失敗・破棄済みの場合はこのスレッドでrecycleする)
	 * @param gl
	 */
	private void loadSpecialImageInBackground(final GL10 gl) {
		// Runs the downloads off the GL thread, then hands the bitmaps to onDrawFrame through the
		// fields.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				//黒ヒゲ画像は、非同期で読み込み(Bitmapのみ）
				try {
					// The Kurohige bitmap goes straight into its field. If the download fails the
					// field stays null and the bundled texture remains in use.
					m_bmpKurohigeFromWeb = NSTexLoader.loadBitmapWithURL("http://assets.example/special/sk.r.body.png", 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP, Bitmap.Config.ARGB_8888);
				}catch(Exception e) {
					m_bmpKurohigeFromWeb = null;
				}
					
				//タルの柄画像は非同期で読み込み(Bitmapのみ)
				Bitmap bmpBurrelBaseFromWeb = null;
				Bitmap bmpBurrelBaseLineFromWeb = null;
				Bitmap bmpBurrelTopFromWeb = null;
				Bitmap bmpBurrelTopTitleFromWeb = null;
				Bitmap bmpBurrelBottomFromWeb = null;
				
				boolean isSuccess = true;
				
				// The five barrel images are all or nothing: any exception marks the load as
				// failed, and the images already loaded are recycled below.
				try {
					bmpBurrelBaseFromWeb = NSTexLoader.loadBitmapWithURL("http://assets.example/special/sk.r.barrel.base.jpg", 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP, Bitmap.Config.ARGB_4444);
					bmpBurrelBaseLineFromWeb = NSTexLoader.loadBitmapWithURL("http://assets.example/special/sk.r.barrel.base.line.jpg", 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP, Bitmap.Config.ARGB_4444);
					bmpBurrelTopFromWeb = NSTexLoader.loadBitmapWithURL("http://assets.example/special/sk.r.barrel.top.jpg", 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP, Bitmap.Config.ARGB_4444);
					bmpBurrelTopTitleFromWeb = NSTexLoader.loadBitmapWithURL("http://assets.example/special/sk.r.barrel.top.title.jpg", 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP, Bitmap.Config.ARGB_4444);
					bmpBurrelBottomFromWeb = NSTexLoader.loadBitmapWithURL("http://assets.example/special/sk.r.barrel.bottom.jpg", 1024.0f, 1024.0f, NSTexLoader.ALINE_HOL_LEFT | NSTexLoader.ALINE_VAR_TOP, Bitmap.Config.ARGB_4444);
				}catch(Exception e) {
					isSuccess = false;
				}
				
				// The bitmaps are published under the special-image lock only if recycleBitmap has
				// not run; otherwise the fields are cleared and the new bitmaps are recycled.
				synchronized(m_objLockLoadingSpecialImage) {
					if(isSuccess && !m_bRecycledSpecialImage) {
						m_bmpBurrelBaseFromWeb = bmpBurrelBaseFromWeb;
						m_bmpBurrelBaseLineFromWeb = bmpBurrelBaseLineFromWeb;
						m_bmpBurrelTopFromWeb = bmpBurrelTopFromWeb;
						m_bmpBurrelTopTitleFromWeb = bmpBurrelTopTitleFromWeb;
						m_bmpBurrelBottomFromWeb = bmpBurrelBottomFromWeb;
					}else{
						//失敗・破棄済みの場合は読み込み完了画像をrecycle、画面からもbmpを切る
						m_bmpBurrelBaseFromWeb = null;
						m_bmpBurrelBaseLineFromWeb = null;
						m_bmpBurrelTopFromWeb = null;
						m_bmpBurrelTopTitleFromWeb = null;
						m_bmpBurrelBottomFromWeb = null;
						if(bmpBurrelBaseFromWeb != null) {
							bmpBurrelBaseFromWeb.recycle();
						}
						if(bmpBurrelBaseLineFromWeb != null) {
							bmpBurrelBaseLineFromWeb.recycle();
						}
						if(bmpBurrelTopFromWeb != null) {
							bmpBurrelTopFromWeb.recycle();
						}
						if(bmpBurrelTopTitleFromWeb != null) {
							bmpBurrelTopTitleFromWeb.recycle();
						}
						if(bmpBurrelBottomFromWeb != null) {
							bmpBurrelBottomFromWeb.recycle();
						}
						System.gc();
					}
				}

			}
		});
		thread.start();
	}
	
	/**
	 * Frees the cached web bitmaps on a new thread. Taking each lock makes a running loader finish
	 * first, and the flags stop later results from being published.
	 */
	public void recycleBitmap() {
		
		//キャッシュしているwebからとったbitmapをリサイクル
		//See loadSpecialImageInBackground
		
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Only bitmaps still waiting for upload are recycled here; onDrawFrame has already
				// nulled the ones it uploaded.
				synchronized(m_objLockLoadingSpecialImage) {
					if(m_bmpKurohigeFromWeb != null && !m_bmpKurohigeFromWeb.isRecycled()) {
						m_bmpKurohigeFromWeb.recycle();
						m_bmpKurohigeFromWeb = null;
					}
					if(m_bmpBurrelBaseFromWeb != null && !m_bmpBurrelBaseFromWeb.isRecycled()) {
						m_bmpBurrelBaseFromWeb.recycle();
						m_bmpBurrelBaseFromWeb = null;
					}
					if(m_bmpBurrelBaseLineFromWeb != null && !m_bmpBurrelBaseLineFromWeb.isRecycled()) {
						m_bmpBurrelBaseLineFromWeb.recycle();
						m_bmpBurrelBaseLineFromWeb = null;
					}
					if(m_bmpBurrelTopFromWeb != null && !m_bmpBurrelTopFromWeb.isRecycled()) {
						m_bmpBurrelTopFromWeb.recycle();
						m_bmpBurrelTopFromWeb = null;
					}
					if(m_bmpBurrelTopTitleFromWeb != null && !m_bmpBurrelTopTitleFromWeb.isRecycled()) {
						m_bmpBurrelTopTitleFromWeb.recycle();
						m_bmpBurrelTopTitleFromWeb = null;
					}
					if(m_bmpBurrelBottomFromWeb != null && !m_bmpBurrelBottomFromWeb.isRecycled()) {
						m_bmpBurrelBottomFromWeb.recycle();
						m_bmpBurrelBottomFromWeb = null;
					}
					m_bRecycledSpecialImage = true;
				}
				// The people lock is taken second, which waits for any icon loader that has not
				// finished.
				synchronized(m_objLockLoadingPeopleImage) {
					if(m_arrPeople != null) {
						for(SKPeople people : m_arrPeople) {
							if(people.bmp != null && !people.bmp.isRecycled()) {
								people.bmp.recycle();
								people.bmp = null;
							}
						}
					}
					m_bRecycledPeopleImage = true;
				}
			}
		});
		thread.start();
	}
	
	/**
	 * GL reads vertex data from a direct buffer in native byte order, rewound to position 0, at 4
	 * bytes per int. This is called for every quad, so each draw allocates new buffers.
	 */
	public static IntBuffer makeIntBuffer(int[] vertices) {
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(vertices);
		ib.position(0);
		return ib;
	}
	
	/**
	 * Float counterpart of makeIntBuffer, used for the colour array of the black overlay.
	 */
	public static FloatBuffer makeFloatBuffer(float[] vertices) {
		ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(vertices);
		fb.position(0);
		return fb;
	}
	
	public void setTouchEnabled(boolean is) {
		m_isTouchEnabled = is;
	}
	
	public boolean getTouchEnabled() {
		return (m_isTouchEnabled);
	}
	
	/**
	 * Returns the first recorded object whose rectangle contains the point, edges included, or
	 * null. During a drag the list is empty.
	 */
	public SKGLView touchObject(int px, int py) {
		int x = px;
		// Converts a top-down touch Y into the bottom-up space of the rectangles, assuming the
		// view is 960 × scale high; for example, at scale 1, py 100 becomes 860.
		int y = (int)Math.round(960 * m_scale) - py;
		ArrayList<SKGLView> arr;
		synchronized(m_arrTouchObjects) {
			arr = m_arrTouchObjects;
		}
		if(arr != null) {
			// List order decides overlaps: Kurohige first, then the king, then the knives in
			// drawing order, then the people.
			for(SKGLView v : arr) {
				if(v.x <= x && x <= v.x+v.width
						&& v.y <= y && y <= v.y+v.height) {
					return v;
				}
			}
		}
		return null;
	}
	
	/**
	 * Moves the first person to the end once the icons are loaded and more than four people exist,
	 * which brings a hidden person into the four that are drawn.
	 */
	public void peopleNext() {
		if(isCanNextPeople && (m_arrPeople != null) && (4 < m_arrPeople.size())) {
			SKPeople p = m_arrPeople.get(0);
			m_arrPeople.remove(0);
			m_arrPeople.add(p);
		}
	}
	
	/**
	 * Rotates the comment ids so the next one is drawn; this needs at least two ids.
	 */
	public void commentNext() {
		if(isCanNextComment && (m_arrTexComment != null) && (1 < m_arrTexComment.size())) {
			Integer v = m_arrTexComment.get(0);
			m_arrTexComment.remove(0);
			m_arrTexComment.add(v);
		}
	}
	
	/**
	 * Parameter holder for the animation threads. Each animation method subclasses it anonymously
	 * and overrides run, reading the fields stored here.
	 */
	class SKGLAnimationRunnable implements Runnable {
		Handler hdr;
		int toX;
		int toY;
		float toScale;
		int duration;
		SKGLAnimationEndInterface listener;
		SKGLView v;
		
		public SKGLAnimationRunnable(int toX, int toY, int duration, SKGLView v, final SKGLAnimationEndInterface listener, Handler hdr) {
			this.hdr = hdr;
			this.toX = toX;
			this.toY = toY;
			this.duration = duration;
			this.listener = listener;
			this.v = v;
		}

		/**
		 * This constructor also stores a target scale, which knifeStep2Animation uses.
		 */
		public SKGLAnimationRunnable(int toX, int toY, float toScale, int duration, SKGLView v, final SKGLAnimationEndInterface listener, final Handler hdr) {
			this.hdr = hdr;
			this.toX = toX;
			this.toY = toY;
			this.toScale = toScale;
			this.duration = duration;
			this.listener = listener;
			this.v = v;
		}

		/**
		 * Empty here; only the anonymous subclasses do any work.
		 */
		@Override
		public void run() {
		}
		
	}


	/**
	 * Carries the view and listener into the Runnable posted to the Handler.
	 */
	class SKGLAnimationEndRunnable implements Runnable {
		SKGLAnimationEndInterface listener;
		SKGLView v;
		
		public SKGLAnimationEndRunnable(SKGLView v, SKGLAnimationEndInterface listener) {
			this.listener = listener;
			this.v = v;
		}

		@Override
		public void run() {
		}
		
	}
	
	//ナイフを刺すアニメーション
	public void onKnifeAnimation(final SKGLView v, int result, int mDistance, int puchi) {
		
		// Knife sequence: scroll to the hole (500 ms), slide the side knife in (STEP1), stab with
		// a shrinking front knife (STEP2), then scroll to the top (STEP3) and branch on the
		// result. Each stage starts from the previous stage's callback on the Handler thread.
		m_nowKnifeResult = result;
		m_nowKnifeDistance = mDistance;
		m_nowKnifePuchi = puchi;
		
		m_nowTouchType = SK_NOW_TOUCH_TYPE_ANIMATION;
		// tox is the scroll X at the time the rectangle was recorded, plus the offset of the
		// rectangle centre from the screen centre, so the hole ends up mid-screen.
		int tox = v.nowx + (v.x + v.width/2 - (int)Math.round(320 * m_scale));
		// For a knife rectangle at scale 1, v.y + v.height is holeY − 20 and round(20.2) adds back
		// 20, so toy = v.nowy + holeY − 480, which centres the hole vertically.
		int toy = v.nowy + (v.y + v.height + (int)Math.round((202*m_scale)/10.0) - (int)Math.round(480 * m_scale));
		scrollWithAnimation(tox, toy, 500, v, new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v){									
				
				// The colour is taken from the target hole so that the animated knife matches it.
				m_sKnifeColor = ((SKGameActivity)m_context).m_holes[v.id].color;
				m_nAnimeKnifeStep1X = (int)Math.round(530 * m_scale);
				m_nAnimeKnifeStep1Y = (int)Math.round(450 * m_scale);
				// The knife starts at X 530 × scale and slides to 400 × scale.
				int box = (int)Math.round(400 * m_scale);
				
				m_nowAnimeType = SKGL_NOW_ANIME_TYPE_STEP1;
				SKGameActivity.playSoundKnifeAppear();	//when the knife appear
                knifeStep1Animation(box, 500, v, new SKGLAnimationEndInterface(){
					public void didEndAnimation(SKGLView v){
						// STEP2 starts at 1.5 times size. The hole is marked stabbed and not
						// picking, so from now on it draws its own knife.
						m_nAnimeKnifeStep2Scale = 1.5f;
						float to_size = 1;
						m_nowAnimeType = SKGL_NOW_ANIME_TYPE_STEP2;

						((SKGameActivity)m_context).m_holes[v.id].isStabbed = true;
						((SKGameActivity)m_context).m_holes[v.id].isPickAnimation = false;
						SKGameActivity.playSoundStab();	//when the knife stab
						knifeStep2Animation(to_size, 300, v, new SKGLAnimationEndInterface(){
							public void didEndAnimation(SKGLView v){
								// Remembers where the player was so that the miss and puchi
								// branches can scroll back there.
								m_nAnimeKnifeStep3FromX = m_nNowX;
								m_nAnimeKnifeStep3FromY = m_nNowY;
								m_nowAnimeType = SKGL_NOW_ANIME_TYPE_STEP3;
								
								// The target X keeps the screen inside the barrel: at least 320 ×
								// scale, at most m_nMaxX − 320 × scale, and otherwise the current
								// X.
								int x = (int)Math.round(320 * m_scale);
								if (m_nNowX < x) {
									x = x;
								} else if (m_nMaxX - x < m_nNowX) {
									x = m_nMaxX - x;
								} else {
									x = m_nNowX;
								}
								scrollWithAnimation(x, m_nMaxY, 300, v, new SKGLAnimationEndInterface(){
									
									public void didEndAnimation(SKGLView v){
										// A miss with no puchi plays the miss reaction, a miss
										// with puchi plays the puchi sequence, and any other
										// result plays the hit sequence.
										if(m_nowKnifeResult == SKAPI.RESULT_STAB_MISS)
										{
											if(m_nowKnifePuchi == 0)
												missAnimation();
											else
												puchiAnimation();
										}else{
											flyAnimation();
										}
									}
									
								});
							}
						});
					}
                });
			}
		});
	}

	/////////////////////////////////////////////////////////////////////
	//////////////////////////////アニメーション ///////////////////////
	/////////////////////////////////////////////////////////////////////
	
	public void missAnimation(){
		// Miss: the bounce reaction, then a 300 ms scroll back, then a return to NONE and UP and a
		// call to the activity.
		m_nowAnimeType = SKGL_NOW_ANIME_TYPE_MISS;
		
		knifeMissAnimation(new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v){
				scrollWithAnimation(m_nAnimeKnifeStep3FromX, m_nAnimeKnifeStep3FromY, 300, v, new SKGLAnimationEndInterface(){
					public void didEndAnimation(SKGLView v){
						m_nowAnimeType = SKGL_NOW_ANIME_TYPE_NONE;
						m_nowTouchType = SK_NOW_TOUCH_TYPE_UP;
						((SKGameActivity)m_context).didEndStabNotHitAnimation();
					}
				});
			}
		});
	}
	
	public void puchiAnimation(){
		// Puchi: laughter, the front knife drops in, then falls spinning away; afterwards the view
		// scrolls back and resets as in the miss case.
		m_nowAnimeType = SKGL_NOW_ANIME_TYPE_PUCHI_STEP1;
		knifePuchiStep1Animation(new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v){
				m_nAnimePuchiKnifeX = (int)Math.round(100 * m_scale);
				m_nAnimePuchiKnifeY = (int)Math.round(300 * m_scale);
				m_nowAnimeType = SKGL_NOW_ANIME_TYPE_PUCHI_STEP2;
				knifePuchiStep2Animation(new SKGLAnimationEndInterface(){
					public void didEndAnimation(SKGLView v){
						m_nAnimePuchiKnifeRotate = 0;
						m_nAnimePuchiKnifeAlpha = 1;
						m_nowAnimeType = SKGL_NOW_ANIME_TYPE_PUCHI_STEP3;
						knifePuchiStep3Animation(new SKGLAnimationEndInterface(){
							public void didEndAnimation(SKGLView v){
								scrollWithAnimation(m_nAnimeKnifeStep3FromX, m_nAnimeKnifeStep3FromY, 300, v, new SKGLAnimationEndInterface(){
									public void didEndAnimation(SKGLView v){
										m_nowAnimeType = SKGL_NOW_ANIME_TYPE_NONE;
										m_nowTouchType = SK_NOW_TOUCH_TYPE_UP;
										((SKGameActivity)m_context).didEndStabNotHitAnimation();
									}
								});
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Hit: after 1 s this resets the Kurohige and sky values and enters HIT_STEP1, then runs the
	 * shake and launch, the spinning fly-away and the sparkle. The final callback chooses the
	 * activity method according to m_isBless.
	 */
	public void flyAnimation(){
		waitAnimation(1000, new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v){
				((SKGameActivity)m_context).willStartFlyAnimation();
				m_nAnimeHitKurohigeX = (int)Math.round(320 * m_scale);
				m_nAnimeHitKurohigeY = (int)Math.round(480 * m_scale);
				m_nAnimeHitKurohigeRotate = 0;
				m_nAnimeHitKurohigeAlpha = 1;
				m_nAnimeHitKurohigeScale = 1;
				m_nAnimeHitSky1Y = (int)Math.round(480 * m_scale);
				m_nAnimeHitSky2Y = (int)Math.round(480 * 3 * m_scale);
				m_nowAnimeType = SKGL_NOW_ANIME_TYPE_HIT_STEP1;
				// A 200 ms scroll up one screen runs alongside the shake, with no listener. It
				// writes the position directly, so the target is not clamped to m_nMaxY.
				scrollWithAnimation(m_nNowX, m_nNowY + (int)Math.round(960 * m_scale), 200, null, null);		
				knifeHitStep1Animation(new SKGLAnimationEndInterface(){
					public void didEndAnimation(SKGLView v){
						// Kurohige is shrunk to half size before the fly-away phase, which
						// continues from this scale.
						m_nAnimeHitKurohigeScale = .5f;
						m_nowAnimeType = SKGL_NOW_ANIME_TYPE_HIT_STEP2;
						knifeHitStep2Animation(new SKGLAnimationEndInterface(){
							public void didEndAnimation(SKGLView v){
								m_nAnimeTwinkRotate = 0;
								m_nowAnimeType = SKGL_NOW_ANIME_TYPE_HIT_STEP3;
								knifeHitStep3Animation(new SKGLAnimationEndInterface(){
									public void didEndAnimation(SKGLView v){
										
										if(m_isBless) {
											((SKGameActivity)m_context).didEndSomeOneFlyAnimation();
										}else{
											((SKGameActivity)m_context).didEndFlyAnimation();
										}
									}
								});
							}
						});
					}
				});
			}
		});
	}
	
	//祝福アニメーション
	public void onSomeOneHitAnimation() {
		
		// Bless variant of a hit: saves the position, scrolls to the top, then runs flyAnimation
		// with m_isBless set.
		m_isBless = true;
		m_nowTouchType = SK_NOW_TOUCH_TYPE_ANIMATION;
		
		m_nAnimeKnifeStep3FromX = m_nNowX;
		m_nAnimeKnifeStep3FromY = m_nNowY;
		m_nowAnimeType = SKGL_NOW_ANIME_TYPE_STEP3;
		
		int x = (int)Math.round(320 * m_scale);
		if (m_nNowX < x) {
			x = x;
		} else if (m_nMaxX - x < m_nNowX) {
			x = m_nMaxX - x;
		} else {
			x = m_nNowX;
		}
		scrollWithAnimation(x, m_nMaxY, 300, null, new SKGLAnimationEndInterface(){
			
			public void didEndAnimation(SKGLView v){
				flyAnimation();
			}
		
		});
	}
	
	/**
	 * Sets the town and message alpha to 0 and fades both in through someOneHitAnimation, then
	 * tells the activity.
	 */
	public void changeSceneBless() {
		m_nAnimeHitTownY = (int)Math.round(480 * m_scale);
		m_nAnimeHitTownAlpha = 0;
		m_nAnimeBlessMsgAlpha = 0;
		m_nowAnimeType = SKGL_NOW_ANIME_TYPE_SOMEONE_HIT;
		someOneHitAnimation(new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v) {
				((SKGameActivity)m_context).didEndBlessAnimation();
			}
		});
	}
	
	//Animation Celebrate
	public void celebrateAnimation() {
		
		// Celebration: the sky starts centred, and the town and Kurohige start half a screen
		// below. HIT_STEP4 raises them over 10 s, then three confetti sheets drop and fade.
		m_nAnimeHitSky1Y = (int)Math.round(480 * m_scale);
		m_nAnimeHitTownY = -(int)Math.round(480 * m_scale);
		
		m_nAnimeHitKurohigeX = (int)Math.round(320 * m_scale);
		m_nAnimeHitKurohigeY = -(int)Math.round(480 * m_scale);
		m_nAnimeHitKurohigeScale = 1f;
		m_nAnimeHitKurohigeAlpha = 1;
		m_nAnimeHitKurohigeRotate = 0;
		
		m_nowAnimeType = SKGL_NOW_ANIME_TYPE_HIT_STEP4;
		knifeHitStep4Animation(new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v){	
				//紙吹雪
				m_nAnimePaperSnow001Y = (int)Math.round(256 * m_scale);
				m_nAnimePaperSnow001Alpha = 0;	
				m_nAnimePaperSnow002Y = (int)Math.round(516 * m_scale);
				m_nAnimePaperSnow002Alpha = 0;
				m_nAnimePaperSnow003Y = (int)Math.round(542 * m_scale);
				m_nAnimePaperSnow003Alpha = 0;
				// These views only carry an id and a start Y for knifeHitStep5Animation.
				SKGLView v1 = new SKGLView();
				v1.nowy = m_nAnimePaperSnow001Y;
				v1.id = 1;
				SKGLView v2 = new SKGLView();
				v2.nowy = m_nAnimePaperSnow002Y;
				v2.id = 2;
				SKGLView v3 = new SKGLView();
				v3.nowy = m_nAnimePaperSnow003Y;
				v3.id = 3;
				
				m_nowAnimeType = SKGL_NOW_ANIME_TYPE_HIT_STEP5;
				
				// Sheet 3 starts at once, sheet 2 after 500 ms and sheet 1 after 1000 ms. Only
				// sheet 1, the last to finish, gets the listener.
				knifeHitStep5Animation(v3,null);
				knifeHitStep5Animation(v2,null);
				knifeHitStep5Animation(v1,new SKGLAnimationEndInterface(){
					@Override
					public void didEndAnimation(SKGLView v) {
						((SKGameActivity)m_context).didEndCelebrateAnimation();
					}
				});
			}
		});
		
	}
	
	//Animation Ending
	public void endingAnimation(){
		// Ending: a 1 s pause and a 10 s move of the sky, town and Kurohige, then the screen
		// darkens and the staff roll starts.
		m_nowAnimeType = SKGL_NOW_ANIME_TYPE_ENDING_STEP1;
		endingStep1Animation(new SKGLAnimationEndInterface(){
			public void didEndAnimation(SKGLView v1){
				// The overlay starts fully black, and endingStep2Animation then lightens it to
				// 0.4.
				m_nAnimeBlackAlpha = 1;
				m_nowAnimeType = SKGL_NOW_ANIME_TYPE_ENDING_STEP2;
				endingStep2Animation(new SKGLAnimationEndInterface(){
					public void didEndAnimation(SKGLView v1){
						((SKGameActivity)m_context).startStaffRoll();
					}
				});
				
			}
		});	
	}
	
	/**
	 * A pure delay: sleeps the given number of milliseconds on a new thread, then calls the
	 * listener.
	 */
	public void waitAnimation(int duration, final SKGLAnimationEndInterface listener) {
		waitAnimation(0, 0, duration, null, listener);
	}

	public void waitAnimation(int toX, int toY, int duration, SKGLView v, final SKGLAnimationEndInterface listener) {
		// new Handler() binds to the calling thread's Looper, so every animation method must be
		// called from a thread with a Looper, such as the UI thread; the callbacks then run on
		// that thread.
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(toX, toY, duration, v, listener, hdr){
			@Override
			public void run() {
				try {
					Thread.sleep(duration);
				} catch (InterruptedException e) {
				}
				// The listener runs through the Handler on the caller's thread, not on this worker
				// thread.
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	
	
	/**
	 * Linear scroll in 10 ms steps. This thread writes m_nNowX and m_nNowY, and the GL thread
	 * reads them each frame.
	 */
	public void scrollWithAnimation(int toX, int toY, int duration, SKGLView v, final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(toX, toY, duration, v, listener, hdr){
			@Override
			public void run() {
				// roop is the step count: 500 ms gives 50 steps of (target − start) / 50. Below 10
				// ms roop is 0, the float division yields an infinite or NaN step that is never
				// used, and the position jumps straight to the target.
				int persec = 10;
				int roop = duration / persec;
				int nowx = m_nNowX;
				int nowy = m_nNowY;
				float dx = (float)(toX - nowx) / (float)roop;
				float dy = (float)(toY - nowy) / (float)roop;
				for (int i = 0; i < roop; i++) {
					m_nNowX = Math.round(nowx + dx * i);
					m_nNowY = Math.round(nowy + dy * i);
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				// The exact target is set after the loop, which stops one step short, and also
				// after an interrupt.
				m_nNowX = toX;
				m_nNowY = toY;

				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Slides m_nAnimeKnifeStep1X to toX, then holds for 500 ms before the callback.
	 */
	public void knifeStep1Animation(int toX, int duration, SKGLView v, final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(toX, 0, duration, v, listener, hdr){
			@Override
			public void run() {
				// From 530 to 400 × scale in 500 ms: 50 steps of −2.6 × scale each.
				int persec = 10;
				int roop = duration / persec;
				int nowx = m_nAnimeKnifeStep1X;
				float dx = (float)(toX - nowx) / (float)roop;
        
				for (int i = 0; i < roop; i++) {
					m_nAnimeKnifeStep1X = Math.round(nowx + dx * i);
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimeKnifeStep1X = toX;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * Scales m_nAnimeKnifeStep2Scale linearly to toScale.
	 */
	public void knifeStep2Animation(final float toScale, final int duration, final SKGLView v, final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, toScale, duration, v, listener, hdr){
			@Override
			public void run() {
				int persec = 10;
				// 300 ms gives 30 steps; going from 1.5 to 1, each step is about −0.0167.
				int roop = duration / persec;
				float nowScale = m_nAnimeKnifeStep2Scale;
				float dScale = (toScale - nowScale) / (float)roop;
        
				for (int i = 0; i < roop; i++) {
					m_nAnimeKnifeStep2Scale = nowScale + dScale * i;
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimeKnifeStep2Scale = toScale;
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();	
	}	

	
	/**
	 * Plays the miss reaction on Kurohige through m_nKurohigeAnimeY, with a 500 ms pause before
	 * and after.
	 */
	public void knifeMissAnimation(final SKGLAnimationEndInterface listener) {
		
		final Handler hdr = new Handler();
		
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr) {
			public void run() {
				int persec = 5;
				// Bands: under 3, a plain 1 s pause; 3 to 5, playSoundEy and one bounce; 6 to 8,
				// playSoundAh and one bounce; 9 and up, laughter and three bounces.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				//外れ具合で3種類のアニメーション
				if(m_nowKnifeDistance < 3) {
					 try {
						Thread.sleep(1000);
					 } catch (InterruptedException e) {
				     }
				} else if (m_nowKnifeDistance < 9) {
					if(m_nowKnifeDistance < 6) {
						SKGameActivity.playSoundEy();
					}else{
						SKGameActivity.playSoundAh();
					}
					
					// One bounce is 100 ms up and 100 ms back, 20 steps of 5 ms each way; at scale
					// 1, dy is 100 / 20 = 5.
					int roop = 100 / persec;
					int toY = (int)Math.round(100.0 * m_scale);
					float dy = (float)toY / (float)roop;
					
					for (int i = 0; i < roop; i++) {
						m_nKurohigeAnimeY = Math.round(i * dy);
						try {
							Thread.sleep(persec);
						} catch (InterruptedException e) {
							break;
						}
					}
					
					m_nKurohigeAnimeY = toY;
					
					for (int i = roop; i > 0; i--) {
						m_nKurohigeAnimeY = Math.round((i - 1) * dy);
						try {
							Thread.sleep(persec);
						} catch (InterruptedException e) {
							break;
						}
					}
					
					m_nKurohigeAnimeY = 0;
				}  else {
					
					// Three bounces of 50 × scale, 80 ms each way, in 16 steps of 3.125 × scale at
					// scale 1.
					SKGameActivity.playSoundLaughing();
					for(int loop = 0; loop < 3; loop++) {
						int roop = 80 / persec;
						int toY = (int)Math.round(50.0 * m_scale);
						float dy = (float)toY / (float)roop;
						
						for (int i = 0; i < roop; i++) {
							m_nKurohigeAnimeY = Math.round(i * dy);
							try {
								Thread.sleep(persec);
							} catch (InterruptedException e) {
								break;
							}
						}
						
						m_nKurohigeAnimeY = toY;
						
						for (int i = roop; i > 0; i--) {
							m_nKurohigeAnimeY = Math.round((i - 1) * dy);
							try {
								Thread.sleep(persec);
							} catch (InterruptedException e) {
								break;
							}
						}
						
						m_nKurohigeAnimeY = 0;
					}
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	
	
	
	/**
	 * After 500 ms, plays the laugh and bounces Kurohige ten times.
	 */
	public void knifePuchiStep1Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				int persec = 5;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				//音再生
				SKGameActivity.playSoundLaughing();
				
				//10回笑う
				for(int loop = 0; loop < 10; loop++) {
					// Each bounce matches the smaller miss bounce: 16 steps of 5 ms up and the
					// same down.
					int roop = 80 / persec;
					int toY = (int)Math.round(50.0 * m_scale);
					float dy = (float)toY / (float)roop;
					
					for (int i = 0; i < roop; i++) {
						m_nKurohigeAnimeY = Math.round(i * dy);
						try {
							Thread.sleep(persec);
						} catch (InterruptedException e) {
							break;
						}
					}
					
					m_nKurohigeAnimeY = toY;
					
					for (int i = roop; i > 0; i--) {
						m_nKurohigeAnimeY = Math.round((i - 1) * dy);
						try {
							Thread.sleep(persec);
						} catch (InterruptedException e) {
							break;
						}
					}
					
					m_nKurohigeAnimeY = 0;
				}
				
				//Delegate
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Moves the front knife from 300 × scale to 550 × scale in 100 steps of 2 ms, then holds for 1
	 * s.
	 */
	public void knifePuchiStep2Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				int persec = 2;
				int roop = 200 / persec;
				int toY = (int)Math.round((480 + 70) * m_scale);
				int nowy = m_nAnimePuchiKnifeY;
				float dy = (float)(toY - nowy) / (float)roop;
        
				SKGameActivity.playSoundKnifeAppear();
				
				for (int i = 0; i < roop; i++) {
					m_nAnimePuchiKnifeY = Math.round(nowy + dy * i);
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimePuchiKnifeY = toY;
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Over 1 s (200 steps of 5 ms) the knife moves to −300 × scale, turns 2 degrees per step (400
	 * degrees in total) and fades linearly to 0.
	 */
	public void knifePuchiStep3Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				int persec = 5;
		
				int roop = 1000 / persec;
				int toY = (int)Math.round((480 - 780) * m_scale);
				int nowy = m_nAnimePuchiKnifeY;
				float dy = (float)(toY - nowy) / (float)roop;
				float da = m_nAnimePuchiKnifeAlpha / (float)roop;
				
				for (int i = 0; i < roop; i++) {
					m_nAnimePuchiKnifeY = Math.round(nowy + dy * i);
					m_nAnimePuchiKnifeRotate += 2;
					m_nAnimePuchiKnifeAlpha -= da;
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimePuchiKnifeY = toY;
				m_nAnimePuchiKnifeAlpha = 0;
				
				// The activity receives didEndStabPuchiAnimation as soon as the knife is gone, 500
				// ms before the listener's scroll back.
				if(hdr != null) {
					hdr.post(new Runnable() {
						@Override
						public void run() {
							((SKGameActivity)m_context).didEndStabPuchiAnimation();
						}
					});
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Shakes Kurohige 40 times while the two sky copies loop for 2 s, then sends him up to 1920 ×
	 * scale in 100 ms.
	 */
	public void knifeHitStep1Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() { 
				int persec = 5;
				int duration = 2000;
				int unitduration = 50;
				int roop = unitduration / persec;
				int toY1 = (int)Math.round(580 * m_scale);
				int toY2 = (int)Math.round(410 * m_scale);
				int toYFinal = (int)Math.round(1920 * m_scale);
				int nowy = m_nAnimeHitKurohigeY;
				int nowSky1 = m_nAnimeHitSky1Y;
				int maxSky1 = m_nAnimeHitSky1Y;
				int nowSky2 = m_nAnimeHitSky2Y;
				int maxSky2 = m_nAnimeHitSky2Y;
				// Sky loop: 2000 ms over 10 loops is 200 ms each, which is 40 steps of 960 × scale
				// / 40 (24 at scale 1). The counter wraps every 40 steps, so the two copies 960
				// apart scroll one screen and then restart.
				int skycnt = 10;
				int skyroopcnt = 0;
				int skyunitduration = duration / skycnt;
				int skyroopmax = skyunitduration / persec;
				float skydy = (float)(960 * m_scale) / (float)skyroopmax;
				
				float dy = 0;
        
				SKGameActivity.playSoundExplosion();
				
				// Alternates between targets 580 and 410 × scale, 50 ms (10 steps) per move; 40
				// moves give 2 s.
				for (int j = 0; j < 40; j++) {
					int toY = toY1;
					if (j % 2 != 0)
						toY = toY2;
					nowy = m_nAnimeHitKurohigeY;
					dy = (float)(toY - nowy) / (float)roop;
				
					for (int i = 0; i < roop; i++) {
						m_nAnimeHitKurohigeY = Math.round(nowy + dy * i);
						m_nAnimeHitSky1Y = Math.round(nowSky1 - skyroopcnt * skydy);
						m_nAnimeHitSky2Y = Math.round(nowSky2 - skyroopcnt * skydy);
						skyroopcnt++;
						if(skyroopcnt == skyroopmax) {
							skyroopcnt = 0;
						}
						try {
							Thread.sleep(persec);
						} catch (InterruptedException e) {
							break;
						}
					}
					m_nAnimeHitKurohigeY = toY;
				}
				
				// The sky is put back to its starting offsets once the shake ends.
				m_nAnimeHitSky1Y = maxSky1;
				m_nAnimeHitSky2Y = maxSky2;
				
				// Final launch: 100 ms in 20 steps toward 1920 × scale, off the top of the screen.
				duration = 100;
				roop = duration / persec;
				nowy = m_nAnimeHitKurohigeY;
				dy = (float)(toYFinal - nowy) / (float)roop;
				
				for (int i = 0; i < roop; i++) {
					m_nAnimeHitKurohigeY = Math.round(nowy + dy * i);
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}

				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();		
	}
	/**
	 * After playSoundFall and a 500 ms pause, over 1.5 s (300 steps) this moves Kurohige to (480,
	 * 400) × scale, fades him out, spins him and shrinks him to 0.2.
	 */
	public void knifeHitStep2Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {	
								
				SKGameActivity.playSoundFall();
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				 
				int persec = 5;
				int duration = 1500;
				int roop = duration / persec;
				int nowX = m_nAnimeHitKurohigeX;
				int toX = (int)Math.round(480 * m_scale);
				int nowY = m_nAnimeHitKurohigeY;
				int toY = (int)Math.round(400 * m_scale);
				float nowA = m_nAnimeHitKurohigeAlpha;
				float toA = 0;
				float nowR = m_nAnimeHitKurohigeRotate;
				float nowS = m_nAnimeHitKurohigeScale;
				float toS = .2f;
        
				float dx = (float)(toX - nowX) / (float)roop;
				float dy = (float)(toY - nowY) / (float)roop;
				float da = (toA - nowA) / (float)roop;
				// The total spin is 5.5 turns clockwise: −1980 degrees over 300 steps, −6.6
				// degrees per step.
				float dr = -(360 * 5.5f) / (float)roop;			// 調整
				float ds = (toS - nowS) / (float)roop;
        	
				for (int i = 0; i < roop; i++) {
					m_nAnimeHitKurohigeX = Math.round(nowX + dx * i);
					m_nAnimeHitKurohigeY = Math.round(nowY + dy * i);
					m_nAnimeHitKurohigeAlpha = nowA + da * i;
					m_nAnimeHitKurohigeRotate = nowR + dr * i;
					m_nAnimeHitKurohigeScale = nowS + ds * i;
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimeHitKurohigeX = toX;
				m_nAnimeHitKurohigeY = toY;
				m_nAnimeHitKurohigeAlpha = toA;
				m_nAnimeHitKurohigeScale = toS;
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	/**
	 * Sparkle: 200 ms in 100 steps of 2 ms, then a 1.5 s hold before the callback.
	 */
	public void knifeHitStep3Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {	
				int persec = 2;
				int duration = 200;
				int roop = duration / persec;
				float nowR = 0;
				float toR = 400;
				// Each step turns the sparkle by −4 degrees.
				float dr = -(toR - nowR) / (float)roop;
        		
				SKGameActivity.playSoundKira();
				
				for (int i = 0; i < roop; i++) {
					m_nAnimeTwinkRotate = nowR + dr * i;
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimeTwinkRotate = toR;
				
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * A 10 s celebration pan with fanfare and cheer music, followed by a 1 s hold.
	 */
	public void knifeHitStep4Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				int persec = 5;
				int duration = 10000;
				// 2000 steps of 5 ms. The sky moves linearly to 1440 × scale and the town to 480 ×
				// scale; Kurohige moves only in the second half.
				int roop = duration / persec;
				int nowSkyY = m_nAnimeHitSky1Y;
				int toSkyY = (int)Math.round(m_scale * 2880.0 / 2.0);
				int nowTownY = m_nAnimeHitTownY;
				int toTownY = (int)Math.round(m_scale * 960.0 / 2.0);
				int nowKurohigeY = m_nAnimeHitKurohigeY;
				int toKurohigeY = (int)Math.round(m_scale * 960.0 / 2.0);
				int kurohigedroop = roop / 2;		//後半だけ黒ヒゲを動かす
				float skydy = (float)(toSkyY - nowSkyY) / (float)roop;
				float towndy = (float)(toTownY - nowTownY) / (float)roop;
				float kurohigedy = (float)(toKurohigeY - nowKurohigeY) / (float)1000;
				
				SKGameActivity.playSoundFanfare();
				SKGameActivity.playMusicCheer();
				
				for (int i = 0; i < roop; i++) {
					m_nAnimeHitSky1Y = Math.round(nowSkyY + skydy * i);
					m_nAnimeHitTownY = Math.round(nowTownY + towndy * i);
					if (kurohigedroop < i) {
						m_nAnimeHitKurohigeY = Math.round(nowKurohigeY + kurohigedy * (i - 1000));
					}
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				
				m_nAnimeHitSky1Y = toSkyY;
				m_nAnimeHitTownY = toTownY;
				m_nAnimeHitKurohigeY = toKurohigeY;
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Animates one confetti sheet. v.id 1 to 3 selects which fields it drives; any other id only
	 * waits and calls back.
	 */
	public void knifeHitStep5Animation(final SKGLView v, final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, v, listener, hdr){
			@Override
			public void run() {
				
				// Stagger: id 1 waits 1 s, id 2 waits 500 ms, and id 3 starts at once.
				if(v.id == 1) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}else if(v.id == 2) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				
				int persec = 5;
				int duration = 4000;
				int roop = duration / persec;
				int nowY = v.nowy;
				// Drops 300 × scale and fades from 1 to 0 over 4 s (800 steps).
				int toY = v.nowy - (int)Math.round(300.0 * m_scale);
				float nowA = 1.0f;
				float toA = 0;
				float dy = (float)(toY - nowY) / (float)roop;
				float da = (toA - nowA) / (float)roop;
				
				SKGameActivity.playSoundClaker();
				
				for (int i = 0; i < roop; i++) {
					if(v.id == 1) {
						m_nAnimePaperSnow001Y = Math.round(nowY + dy * i);
						m_nAnimePaperSnow001Alpha = nowA + da * i;
					}else if(v.id == 2) {
						m_nAnimePaperSnow002Y = Math.round(nowY + dy * i);
						m_nAnimePaperSnow002Alpha = nowA + da * i;
					}else if(v.id == 3) {
						m_nAnimePaperSnow003Y = Math.round(nowY + dy * i);
						m_nAnimePaperSnow003Alpha = nowA + da * i;
					}
					
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				
				if(v.id == 1) {
					m_nAnimePaperSnow001Y = toY;
					m_nAnimePaperSnow001Alpha = toA;
				}else if(v.id == 2) {
					m_nAnimePaperSnow002Y = toY;
					m_nAnimePaperSnow002Alpha = toA;
				}else if(v.id == 3) {
					m_nAnimePaperSnow003Y = toY;
					m_nAnimePaperSnow003Alpha = toA;
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * After 1 s, over 10 s this moves the sky to 480 × scale and the town and Kurohige to −480 ×
	 * scale, reversing the celebration pan, then holds for 1 s.
	 */
	public void endingStep1Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				 
				int persec = 5;
				int duration = 10000;
				int roop = duration / persec;
				int nowSkyY = m_nAnimeHitSky1Y;
				int toSkyY = (int)Math.round(m_scale * 960.0 / 2.0);
				int nowTownY = m_nAnimeHitTownY;
				int toTownY = -(int)Math.round(m_scale * 960.0 / 2.0);
				int nowKurohigeY = m_nAnimeHitKurohigeY;
				int toKurohigeY = -(int)Math.round(m_scale * 960.0 / 2.0);
				int kurohigedroop = roop / 2;		//前半だけ黒ヒゲを動かす
				float skydy = (float)(toSkyY - nowSkyY) / (float)roop;
				float towndy = (float)(toTownY - nowTownY) / (float)roop;
				float kurohigedy = (float)(toKurohigeY - nowKurohigeY) / (float)1000;
				
				for (int i = 0; i < roop; i++) {
					m_nAnimeHitSky1Y = Math.round(nowSkyY + skydy * i);
					m_nAnimeHitTownY = Math.round(nowTownY + towndy * i);
					if (i < kurohigedroop) {
						m_nAnimeHitKurohigeY = Math.round(nowKurohigeY + kurohigedy * (1000 - (1000 - i)));
					}
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				
				m_nAnimeHitSky1Y = toSkyY;
				m_nAnimeHitTownY = toTownY;
				m_nAnimeHitKurohigeY = toKurohigeY;
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Lightens the black overlay from its current alpha to 0.4 in 100 steps over 500 ms.
	 */
	public void endingStep2Animation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				int persec = 5;
				int duration = 500;
				int roop = duration / persec;
				float nowA = m_nAnimeBlackAlpha;
				float toA = 0.4f;
				float dA = (toA - nowA) / (float)roop;
        
				for (int i = 0; i < roop; i++) {
					m_nAnimeBlackAlpha = nowA + dA * i;
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimeBlackAlpha = toA;
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Fades the town and the bless message together from 0 to 1 over 500 ms, starting from 0
	 * whatever their current values are.
	 */
	public void someOneHitAnimation(final SKGLAnimationEndInterface listener) {
		final Handler hdr = new Handler();
		Thread thread = new Thread(new SKGLAnimationRunnable(0, 0, 0, null, listener, hdr){
			@Override
			public void run() {
				int persec = 5;
				int duration = 500;
				int roop = duration / persec;
				float nowA = 0.0f;
				float toA = 1.0f;
				float dA = (toA - nowA) / (float)roop;
        
				for (int i = 0; i < roop; i++) {
					m_nAnimeHitTownAlpha = nowA + dA * i;
					m_nAnimeBlessMsgAlpha = nowA + dA * i;
					try {
						Thread.sleep(persec);
					} catch (InterruptedException e) {
						break;
					}
				}
				m_nAnimeHitTownAlpha = toA;
				m_nAnimeBlessMsgAlpha = toA;
				
				if (listener != null) {
					if (hdr != null) {
						hdr.post(new SKGLAnimationEndRunnable(v, listener){
							@Override
							public void run() {
								listener.didEndAnimation(v);
							}
						});
					} else {
						listener.didEndAnimation(v);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Stored as given; onDrawFrame clamps negative values to 0 when it draws them.
	 */
	public void setTimerHour(int aNum) {
		m_numberOfHour = aNum;
	}
	public void setTimerMin(int aNum){
		m_numberOfMinute = aNum;
	}
	public void setTimerSec(int aNum){
		m_numberOfSec = aNum;
	}
}
