/*
 * Runs the level-selection part of a spot-the-difference game: an enter screen with a rotating
 * "more games" icon, and a selection screen where the player pages through level photos and starts
 * one. SelectionView does all drawing and touch handling in an 800x1280 design space, scaled to
 * the real display. A background thread posts ticks to the main thread, and these ticks drive
 * button highlights, delayed screen changes and the page-slide animation. Per-level stars live in
 * starvalues, which is loaded from and saved to shared preferences and updated from the game
 * activity's result. Interstitial ads are loaded on resume, and the back key shows them when
 * ready.
 */
package com.zendavia.find_diff_rooms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Holds the state shared by the view, the animation thread's posted ticks, the key handler and the
 * ad listener; all of those run on the main thread except the sleeping loop itself.
 */
public class SelectionScreenActivity extends Activity {

	/**
	 * Built in onCreate, and rebuilt in onResume or onActivityResult when null, because onPause
	 * drops it after recycling its bitmaps.
	 */
	private SelectionView customView;
	private Intent intentDifferencesScreen;
	Context level_context;
	private float scaleX_SelectionScreen;				//Multiple the x dimension with this
	private float scaleY_SelectionScreen;				//Multiple the y dimension with this
	private int displayHeight;							//Holds height of Display
	private int displayWidth;   						//Holds Width of Display

	private Thread backgroundThread;					//Background thread for animation
	
	
	/**
	 * Also switched to 2 by the enter-button timer and by a result from the game, and back to 1 by
	 * the back key.
	 */
	private int screenDisplayState;						//Page to display: 1 = Enter Screen, 2= Selection Screen
	/**
	 * Index into both starvalues and imageCoordinates; it only moves when a slide animation
	 * finishes or the back key resets it to 0.
	 */
	private int currentLevelScreen;						//Page displayed in center
	private boolean googleIntersitialAdLoaded;		


	/**
	 * Loop condition of the animation thread; onPause clears it so the loop ends on its next pass.
	 */
	protected boolean bKeepThreadRunning;
	AdRequest adRequest;
	private SoundPool soundPool;
	private int pageSound, enterPressedTone;
	/**
	 * Set by the first completed load, whichever of the two samples finishes first; until then
	 * every play call is skipped.
	 */
	boolean isSoundPoolLoaded = false;

	/**
	 * Set when the back key shows an ad from the selection screen, so that closing that ad returns
	 * to the enter screen instead of finishing the activity.
	 */
	private boolean loadNextIntersitialAd;			// Flag to judge if next advertisement should bed loaded

	private InterstitialAd interstitialAdGoogle;	
	/**
	 * Cycles through 2..5; it picks both the icon bitmap and the store page opened when the icon
	 * is tapped.
	 */
	private int moreGamesIconindex;					// NO. of icon to be displayed - Incremented every iteration

	static final int REQUEST_CODE = 1;

	public int levelNumberSent; 
	/**
	 * One slot per level (-1 locked, otherwise a score out of 100) plus a final slot holding the
	 * total score; size is numberOfImages+1.
	 */
	private ArrayList<Integer> starvalues;
	public int timeElapsed;
	private int totalScore;
	private int numberOfImages;
	private FrameLayout selectionlayout;
	
	// Predefined screen coordinates
	static final int DISPLAY_RECT_START_X = 168;
	/**
	 * Photo area in 800x1280 design units; the slide animation moves one vertical edge between
	 * START_X and END_X.
	 */
	static final int DISPLAY_RECT_START_Y = 495;
	static final int DISPLAY_RECT_END_X = 646;
	static final int DISPLAY_RECT_END_Y = 806;
	static final int PHOTO_FRAME_WIDTH = 111;
	static final int PHOTO_FRAME_HEIGHT = 136;

	/**
	 * Sets up ads, sound and scaling, then rebuilds starvalues from preferences and applies the
	 * unlock rules before the first draw.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_screen);

		interstitialAdGoogle = new InterstitialAd(this);

		interstitialAdGoogle.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adRequest =  new AdRequest.Builder().build();
		interstitialAdGoogle.setAdListener(new GoogleAdListener());
		googleIntersitialAdLoaded = false;
		loadNextIntersitialAd = false;
		
		//Keep screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//Set display resolution parameters
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		// Screen pixels per design unit, e.g. a 1080-pixel-wide display gives 1080/800 = 1.35.
		scaleX_SelectionScreen = displayWidth/800.0f;			//Multiple the x dimension with this
		scaleY_SelectionScreen = displayHeight/1280.0f;			//Multiple the y dimension with this

		// Load sounds
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 10 sounds at once on the music stream, which the volume keys also control because
		// of the call above.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				isSoundPoolLoaded= true;	
			}
		});
		// The returned ids are what play() later takes, not resource ids.
		pageSound = soundPool.load(this, R.raw.page_flip, 1);
		enterPressedTone = soundPool.load(this, R.raw.button_clicked, 1);

		screenDisplayState = 1;
		currentLevelScreen = 0;
		starvalues = new ArrayList<Integer>();

		level_context = this;

		selectionlayout = findViewById(R.id.frameSelectionScreen);

		intentDifferencesScreen = new Intent(this, DifferencesScreenActivity.class);
		// Constructing the view reads the CSV, which sets numberOfImages, so it must come before
		// the loops below that depend on that count.
		customView = new SelectionView(this);

		//Load the array of star values
		for(int i = 0; i < numberOfImages; i++)
			starvalues.add(-1);		//-1 means locked
		// Filled with -1 first so loadArray only overwrites slots that were stored with a value of
		// 0 or more.
		starvalues.add(-1);  //Last slot holds the total score
		customView.loadArray(level_context);

		// The first level is always unlocked, even with no saved data.
		if(starvalues.get(0) < 0)
			starvalues.set(0,0);
		
		// Sums the positive stars of the slots below numberOfImages-1; locked (-1) and zero slots
		// add nothing, e.g. stars 80, 60, -1 give 140.
		totalScore = 0;
		
		//Calculate total score
		for(int i = 0; i < numberOfImages-1; i++)
		{
			if(starvalues.get(i) > 0)
				totalScore += starvalues.get(i);
		}
		starvalues.set(starvalues.size()-1, totalScore);
		

		//Update unlocked levels 
		for(int i =9; i < numberOfImages-2; i++)
		{
			// From index 9 on, a locked level also locks the one after it, so levels past the
			// tenth open only in sequence; the first ten slots are left as loaded.
			if(starvalues.get(i) < 0)
				starvalues.set(i+1,-1);	
		} 

	}


	/**
	 * Puts the view back into the frame, since onPause removed it, and asks for a fresh
	 * interstitial each time.
	 */
	protected void onResume() {
		super.onResume();
		if(customView == null)
			customView = new SelectionView(this);

		// A view rebuilt here has fresh bitmaps and a new animation thread, started by its
		// constructor.
		selectionlayout.addView(customView);

		//Set display resolution parameters
		if(screenDisplayState == 1)
		{
			scaleX_SelectionScreen = displayWidth/800.0f;			//Multiple the x dimension with this
			scaleY_SelectionScreen = displayHeight/1280.0f;			//Multiple the y dimension with this
			
			customView.invalidate();
		}
		// The listener sets googleIntersitialAdLoaded only once this request completes, so the
		// back key cannot show an ad before then.
		interstitialAdGoogle.loadAd(adRequest);
	}

	/**
	 * Frees every bitmap the view holds, drops the view and stops its animation thread; onResume
	 * depends on customView being null afterwards to build a new one.
	 */
	protected void onPause() {
		super.onPause();
		// The view is taken out of the layout before its bitmaps are recycled, so it is no longer
		// attached when they are freed.
		selectionlayout.removeAllViews();
		if(customView.mLoadedBitmapEnterScreen != null)
		{
			customView.mLoadedBitmapEnterScreen.recycle();
			customView.mLoadedBitmapEnterScreen =null;
		}
		if(customView.mLoadedBitmapSelection != null)
		{
			customView.mLoadedBitmapSelection.recycle();
			customView.mLoadedBitmapSelection = null;
		}
		if(customView.enterButton_Clicked != null)
		{
			customView.enterButton_Clicked.recycle();
			customView.enterButton_Clicked = null;
		}
		if(customView.leftScreen != null)
		{
			customView.leftScreen.recycle();
			customView.leftScreen = null;
		}
		if(customView.rightScreen != null)
		{
			customView.rightScreen.recycle();
			customView.rightScreen = null;
		}
		if(customView.primaryScreen != null)
		{
			customView.primaryScreen.recycle();
			customView.primaryScreen = null;
		}
		if(customView.fwd_btn != null)
		{
			customView.fwd_btn.recycle();
			customView.fwd_btn = null;
		}
		if(customView.rwd_btn != null)
		{
			customView.rwd_btn.recycle();
			customView.rwd_btn = null;
		}
		if(customView.play_btn != null)
		{
			customView.play_btn.recycle();
			customView.play_btn = null;
		}
		if(customView.icon_btn != null)
		{
			customView.icon_btn.recycle();
			customView.icon_btn = null;
		}
		
		customView = null;
		
		// The sleep gives the loop time to see the cleared flag, and the interrupt then wakes a
		// thread that is still sleeping.
		bKeepThreadRunning = false;
		try 
		{
			Thread.sleep(100);
		} 
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(backgroundThread != null)
		{
			backgroundThread.interrupt();
			backgroundThread = null;
		}	
	}


	/**
	 * Merges the star values returned by the game activity into starvalues, unlocks the next
	 * level, and saves.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) { 
		if (requestCode == REQUEST_CODE) { 
			if (resultCode == Activity.RESULT_OK) { 
				ArrayList<Integer> starvaluesReceived = data.getIntegerArrayListExtra("star_results_array");

				totalScore = data.getIntExtra("TotalScrore",0);
				// Element 1 holds the index of the last level played, and elements from 2 on hold
				// stars for levels levelNumberSent through that index.
				if(starvaluesReceived.size() > 2)		//Contains data
				{
					int j=2;
					int i;
					// E.g. levelNumberSent 3 and received [_, 4, 70, 55] set slot 3 to 70 and slot
					// 4 to 55, leaving i at 5.
					for(i = levelNumberSent; i <=  starvaluesReceived.get(1); i++)
					{
						if(j < starvaluesReceived.size())
							starvalues.set(i, starvaluesReceived.get(j));
						j++;
					}

					// The slot just after the last level played becomes unlocked (0) if it was
					// still locked.
					if(i < starvalues.size())
					{
						if(starvalues.get(i) < 0)
							starvalues.set(i,0);	
					}
					// A result with data goes straight to the selection screen rather than the
					// enter screen.
					screenDisplayState = 2;

				} 

				//Calculate total score
				totalScore = 0;
				// Recomputed from the star slots using the same rule as in onCreate, and stored in
				// the last slot.
				for(int i = 0; i < numberOfImages-1; i++)
				{
					if(starvalues.get(i) > 0)
						totalScore += starvalues.get(i);
				}
				starvalues.set(starvalues.size()-1, totalScore);


				// onPause dropped the view, so it is built here; onResume then adds this one.
				if(customView == null)
					customView = new SelectionView(this);
				// Writes the updated stars; onResume runs after this and attaches the view built
				// here.
				customView.saveArray(level_context);	//Save the array back to disk
			} 
		} 
	}

	/** Gets Sound settings of the user's device */
	public float getUserSoundSettings()
	{
		AudioManager audioManager =
				(AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ratio of the current music volume to its maximum, e.g. 7 of 15 gives about 0.47, used as
		// both left and right volume for every sound.
		return actualVolume / maxVolume;
	}

	/**
	 * Back on the selection screen returns to the enter screen; back on the enter screen leaves
	 * the activity, after showing an ad if one is ready.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			// Stars are saved before the level index is reset, so nothing from this visit is lost.
			if(screenDisplayState == 2)
			{
				customView.saveArray(level_context);	//Save the array back to disk
				customView.uploadScoreArray(level_context);

				currentLevelScreen = 0;
				customView.loadLevelScreenImages();
				//Set display resolution parameters
				scaleX_SelectionScreen = displayWidth/800.0f;		//Multiple the x dimension with this
				scaleY_SelectionScreen = displayHeight/1280.0f;		//Multiple the y dimension with this
				screenDisplayState = 1;
				customView.invalidate();
				//Show Intersitial add, if any is loaded

				if(googleIntersitialAdLoaded)
				{
					// Setting this flag makes onAdClosed only clear it, so the user stays on the
					// enter screen.
					loadNextIntersitialAd = true;
					googleIntersitialAdLoaded = false;
					interstitialAdGoogle.show();
				}
			} 
			else if(screenDisplayState == 1)
			{
				if(isSoundPoolLoaded)
					soundPool.play(pageSound, getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);
				//Show Intersitial add, if any is loaded
				if(googleIntersitialAdLoaded)
				{
					// With the flag clear and the state at 1, onAdClosed finishes the activity
					// once the ad is dismissed.
					googleIntersitialAdLoaded = false;
					interstitialAdGoogle.show();
				}
				else
					finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Bridges ad events into the activity's flags; together with onKeyDown it decides whether
	 * closing an ad exits.
	 */
	class GoogleAdListener extends AdListener 
	{
		@Override
		public void onAdLoaded() {
			// Only after this can the back key show the ad; the flag is cleared again as the ad is
			// shown.
			googleIntersitialAdLoaded = true;
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
		}

		@Override
		public void onAdClosed() {
			//Intersitial Ad has been closed
			if(loadNextIntersitialAd)
			{
				// The ad came from the selection screen's back key, so the activity stays open.
				loadNextIntersitialAd = false;	
			}
			else if(screenDisplayState == 1)
			{
				//Go back to Intro screen
				finish();
			}
		}		
	}

	/**
	 * One CSV record: a level's two image names, its size fields and its list of rectangles.
	 */
	private class ImageCoordinates
	{
		private int numberOfXYPairs;
		private int displayMax_X;
		private int displayMax_Y;
		private String fileNameTop;
		private String fileNameBottom;

		/**
		 * One Rect per coordinate group, in the order the record lists them.
		 */
		ArrayList<Rect> pointsArray;  

		public ImageCoordinates(String fileTop, String fileBot,
				int numberXYPairs, int dispMax_X, int dispMax_Y)
		{
			fileNameTop = fileTop;
			fileNameBottom = fileBot;
			numberOfXYPairs = numberXYPairs;
			displayMax_X = dispMax_X;
			displayMax_Y = dispMax_Y;

			pointsArray = new ArrayList<Rect>();
			pointsArray.clear();
		}

		/**
		 * Arguments are left, top, right and bottom, passed straight into the Rect.
		 */
		protected void addPoint(int X1, int Y1, int X2, int Y2)
		{	
			pointsArray.add(new Rect(X1, Y1, X2, Y2));
		}
	}

	/**
	 * Draws both screens and handles touches; its constructor reads level data, loads bitmaps and
	 * starts the tick thread, so each new instance brings its own thread.
	 */
	public class SelectionView extends View {
		public static final int ENTER_BUTTON_TIME = 5;

		private Paint paint;
		private Resources res;
		private Bitmap leftScreen;
		private Bitmap primaryScreen;
		private Bitmap rightScreen;
		private Bitmap mLoadedBitmapEnterScreen;
		private Bitmap enterButton_Clicked;
		private Bitmap mLoadedBitmapSelection;
		private Bitmap fwd_btn, rwd_btn, play_btn;		//Buttons on selection screen
		private Bitmap icon_btn;						//More games link button

		/**
		 * Right edge of the current photo during a forward slide; it falls from END_X toward
		 * START_X.
		 */
		private int displayRect_X_ForwardMove;
		/**
		 * Left edge of the current photo during a backward slide; it rises from START_X toward
		 * END_X.
		 */
		private int displayRect_X_ReverseMove;
		private boolean booleanStartNewLevel;

		private int btn_pressed_status;					// 3 => Fwd, 2 => play, 1 => rewind
		/**
		 * Counts main-thread ticks since the last button press or reset; each timer compares
		 * against it.
		 */
		private int screenRefreshCounter;
		Rect destinationRect = null;
		public int currentScreen;
		private int userSlectedLevel;
		private boolean bLeft_to_Right_Move;					//Direction of movement
		private boolean enterButtonClicked;					//To blink the enter pressed button
		private boolean appLinksButtonClicked;
		/**
		 * True while a slide is running; the tick code clears it when the moving edge passes the
		 * far end.
		 */
		private boolean bstartAnimation;

		/**
		 * One entry per level, indexed like starvalues; filled by readCoordinatesFromCSV.
		 */
		private ArrayList<ImageCoordinates> imageCoordinates;

		/**
		 * Created on the main thread, so runnables posted from the background loop run there
		 * alongside onDraw and touch events.
		 */
		private Handler handler = new Handler();
		RectF iconLinksRect;


		/**
		 * The CSV must be read before loadLevelScreenImages, which looks up file names by level
		 * index.
		 */
		@SuppressWarnings("deprecation")
		public SelectionView(Context context) {
			super(context);

			res = context.getResources();

			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);			//Eliminate Aliasing
			paint.setTextSize(42.0f);
			paint.setFilterBitmap(true);		//Speed up fast bitmaps and preserves image appearance at high resolutions
			paint.setDither(true);				//Fill in color 
			paint.setAlpha(255);
			paint.setColor(Color.YELLOW);

			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/custom_font.ttf");
			paint.setTypeface(Typeface.create(myTypeface, Typeface.NORMAL));

			//Store the photo location
			displayRect_X_ForwardMove = DISPLAY_RECT_END_X;
			displayRect_X_ReverseMove = DISPLAY_RECT_START_X;
			// Starts as the full photo area, from START_X to END_X.
			destinationRect = new Rect(DISPLAY_RECT_START_X, DISPLAY_RECT_START_Y, displayRect_X_ForwardMove, DISPLAY_RECT_END_Y);

			mLoadedBitmapEnterScreen = BitmapFactory.decodeResource(res, R.drawable.main_page);

			enterButton_Clicked = BitmapFactory.decodeResource(res, R.drawable.enter_button_1);
			mLoadedBitmapSelection = BitmapFactory.decodeResource(res, R.drawable.selection_screen);
			fwd_btn = BitmapFactory.decodeResource(res, R.drawable.fwd_1);
			rwd_btn = BitmapFactory.decodeResource(res, R.drawable.rwd_1);
			play_btn = BitmapFactory.decodeResource(res, R.drawable.play_1);
			icon_btn = BitmapFactory.decodeResource(res, R.drawable.season_2_icon);			//default
			imageCoordinates = new ArrayList<ImageCoordinates>();
			currentScreen = 0;
			bLeft_to_Right_Move = false;
			enterButtonClicked = false;
			appLinksButtonClicked = false;
			bstartAnimation = false;
			btn_pressed_status = 0;
			screenRefreshCounter = 0;
			// Starts on the first of the four icons, matching the icon_btn decoded above.
			moreGamesIconindex = 2;

			// Highlight outline drawn around the icon, in design units, while its tap is pending.
			iconLinksRect = new RectF(620, 14, 780, 175);

			readCoordinatesFromCSV(context);
			loadLevelScreenImages();

			//Start the background thread to handle animation
			startBackgroundThread();

		}

		/**
		 * Clears the whole "FindDifferences" preferences file, then writes each starvalues slot as
		 * Stars_<index>, total slot included.
		 */
		private void saveArray(Context mContext)
		{  	
			SharedPreferences sp = mContext.getSharedPreferences("FindDifferences", 0);  
			SharedPreferences.Editor mEdit1 = sp.edit();        
			mEdit1.clear();
			mEdit1.commit();
			mEdit1.clear();

			// Keys run from Stars_0 to Stars_<numberOfImages>, the last one being the total.
			for(int i=0;i<starvalues.size();i++)
			{
				mEdit1.remove("Stars_" + i);
				mEdit1.commit();
				mEdit1.putInt("Stars_" + i, starvalues.get(i));  
			}      
			mEdit1.commit(); 
		} 

		/**
		 * Adds ten times each positive star value of the slots below numberOfImages-1 into a local
		 * sum.
		 */
		private void uploadScoreArray(Context mContext)
		{  	
			
			int newScore = 0;
			for(int i = 0; i < numberOfImages-1; i++)
			{
				if(starvalues.get(i) > 0)
				{
					newScore += starvalues.get(i)*10;
				}
			}
			
		} 

		/**
		 * Reads Stars_<index> for every existing slot, so starvalues must already be sized;
		 * missing or negative values leave the slot untouched.
		 */
		private void loadArray(Context mContext)
		{  
			SharedPreferences sp = mContext.getSharedPreferences("FindDifferences", 0);  

			int temp;
			for(int i=0;i<starvalues.size();i++)
			{
				temp = sp.getInt("Stars_" + i, -1);
				if(temp >= 0)
					starvalues.set(i,temp);
			}
		}

		/**
		 * Starts a background thread that drives the button timers,
		 * the more-games icon rotation and the page-flip animation
		 */     
		private void startBackgroundThread(){
			//Start the Background thread
			bKeepThreadRunning = true;
			backgroundThread = new Thread(new Runnable(){

				public void run() {
					// Each pass sleeps about 4 ms and then posts one tick, so timer counts below
					// are in ticks and not in exact milliseconds.
					while(bKeepThreadRunning){
						try {
							Thread.sleep(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						//Handle all process handling here
						handler.post(new Runnable(){

							public void run() {


								// Tick work depends on which screen is showing; slide animation
								// handling follows for either state.
								switch(screenDisplayState)
								{
								case 1 : 
									//Enter Screen page
									if(enterButtonClicked)
									{
										// The enter button highlight is redrawn at tick 20, and
										// after 200 ticks the view switches to the selection
										// screen.
										screenRefreshCounter++;
							
										if(screenRefreshCounter == 20)
										{
											postInvalidate();
										}		
										if(screenRefreshCounter > 200)
										{
											screenRefreshCounter = 0;
											enterButtonClicked = false;
											screenDisplayState=2;
											postInvalidate();
										}
									}
									else if(appLinksButtonClicked)
									{
										screenRefreshCounter++;
								
										// After 30 ticks the highlight is cleared and the store
										// page for the icon shown at that moment is opened.
										if(screenRefreshCounter == 30)
										{
											appLinksButtonClicked = false;
											screenRefreshCounter = 0;
											startAppLinkPage(moreGamesIconindex);
									
										}
									}
									else		//Do what if no button has been pressed
									{
										//Toggle selection 	
										screenRefreshCounter++;
								
										// With no press pending, every 260 ticks the icon moves on
										// to the next one, wrapping from 5 back to 2.
										if(screenRefreshCounter == 260)
										{
											moreGamesIconindex++;	
											if(moreGamesIconindex > 5)
												moreGamesIconindex = 2;
									
											switch(moreGamesIconindex)
											{
											case 2 :
												icon_btn = BitmapFactory.decodeResource(res, R.drawable.season_2_icon);
												break;
											case 3 : 
												icon_btn = BitmapFactory.decodeResource(res, R.drawable.season_3_icon);
												break;
											case 4 :
												icon_btn = BitmapFactory.decodeResource(res, R.drawable.season_4_icon);
												break;
											case 5 : 
												icon_btn = BitmapFactory.decodeResource(res, R.drawable.season_5_icon);
												break;
											}
										}
										// Ticks 260 and 261 both pass before the reset, so a full
										// cycle is 262 ticks, ending with a redraw that shows the
										// new icon.
										if(screenRefreshCounter > 261)
										{
											screenRefreshCounter = 0;	
											postInvalidate();
										}
									} 

									break;
								case 2 :
									//Selection Page
									if(btn_pressed_status == 2)
									{		//Launch the Gameplay Screen
										screenRefreshCounter++;

										// After 150 ticks the flag is set, and onDraw starts the
										// game on its next pass.
										if(screenRefreshCounter > 150)
										{
											booleanStartNewLevel = true;
											postInvalidate();
										}
									}
									else
									{
										// Any other press highlight clears after 100 ticks.
										screenRefreshCounter++;								
										if(screenRefreshCounter > 100)
										{
											btn_pressed_status = 0;	
											postInvalidate();
										}
									}
									break;
								}

								if(bstartAnimation)
								{
									// Forward slide: the current photo's right edge moves left,
									// fast at first and slower near the end; e.g. it drops by 6
									// until below 250, by 2 until below 200, then by 1.
									if(!bLeft_to_Right_Move)			//Move off to the screen
									{
										//Increase the speed of movement
										if(displayRect_X_ForwardMove < 200)
											displayRect_X_ForwardMove -= 1;			//Speed changes with position
										else if(displayRect_X_ForwardMove < 250)
											displayRect_X_ForwardMove -= 2;
										else
											displayRect_X_ForwardMove -= 6;

										// Once the edge passes START_X, positions reset, the next
										// level becomes current and its neighbours are loaded;
										// postInvalidate only queues a redraw, so the images
										// loaded after it are in place when the redraw runs.
										if(displayRect_X_ForwardMove < DISPLAY_RECT_START_X)
										{
											displayRect_X_ForwardMove = DISPLAY_RECT_END_X;
											displayRect_X_ReverseMove = DISPLAY_RECT_START_X;
											bstartAnimation = false;
											btn_pressed_status = 0;
											postInvalidate();
											if(currentLevelScreen < numberOfImages-1)
											{
												currentLevelScreen++;
												loadLevelScreenImages();
											}
										}
										else
											postInvalidate();

									}
									else if(bLeft_to_Right_Move)		//Left to right movement
									{
										// Backward slide: the edge grows by 6, by 2 past 550, and
										// by 1 past 600.
										if(displayRect_X_ReverseMove > 600)
											displayRect_X_ReverseMove += 1;			//Speed changes with position
										else if(displayRect_X_ReverseMove > 550)
											displayRect_X_ReverseMove += 2;
										else
											displayRect_X_ReverseMove += 6;

										// Past END_X the slide ends, both edges reset and the
										// previous level becomes current.
										if(displayRect_X_ReverseMove > DISPLAY_RECT_END_X)
										{
											displayRect_X_ReverseMove = DISPLAY_RECT_START_X;
											bstartAnimation = false;
											bLeft_to_Right_Move = false;
											displayRect_X_ForwardMove = DISPLAY_RECT_END_X;
											btn_pressed_status = 0;
											postInvalidate();
											if(currentLevelScreen > 0)
											{
												currentLevelScreen--;
												loadLevelScreenImages();
											}
										}
										else
											postInvalidate();
									}
								}
							}								
						});
					}
				}

			});

			//Start running thread
			backgroundThread.start();
		}

		/**
		 * Loads and scales the photos for the current level and, when they exist, the next and
		 * previous ones; at either end the missing neighbour's field keeps whatever it held
		 * before.
		 */
		private void loadLevelScreenImages()
		{
			//Load the photographs, current, previous and next

		
			Resources resources = getResources();

			// The CSV file name is resolved to a drawable id at run time, so each name must match
			// a drawable in this package.
			String filenameTop = imageCoordinates.get(currentLevelScreen).fileNameTop;
			final int idTop = resources.getIdentifier(filenameTop, "drawable","com.zendavia.find_diff_rooms");
			primaryScreen = BitmapFactory.decodeResource(resources, idTop);
			// Every photo is scaled to 503x355 once here, then stretched into the moving rectangle
			// when drawn.
			primaryScreen = Bitmap.createScaledBitmap(primaryScreen, 503, 355, false); 


			if(currentLevelScreen < numberOfImages-1)
			{
				filenameTop = imageCoordinates.get(currentLevelScreen+1).fileNameTop;
				final int idTop2 = resources.getIdentifier(filenameTop, "drawable","com.zendavia.find_diff_rooms");
				rightScreen = BitmapFactory.decodeResource(resources, idTop2);
				rightScreen = Bitmap.createScaledBitmap(rightScreen, 503, 355, false); 
			}

			if(currentLevelScreen > 0)
			{
				filenameTop = imageCoordinates.get(currentLevelScreen-1).fileNameTop;
				final int idTop3 = resources.getIdentifier(filenameTop, "drawable","com.zendavia.find_diff_rooms");
				leftScreen = BitmapFactory.decodeResource(resources, idTop3);
				leftScreen = Bitmap.createScaledBitmap(leftScreen, 503, 355, false); 
			}
		}

		/**
		 * Fills imageCoordinates and numberOfImages from the bundled CSV asset.
		 */
		private void readCoordinatesFromCSV(Context context) 
		{
			numberOfImages = 0;
			AssetManager assetManager = context.getAssets();
			InputStream csvStream = null;
			try 
			{
				csvStream = assetManager.open("cityscapes_coordinates.csv");
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}

			BufferedReader csvBuffer = new BufferedReader(new InputStreamReader(csvStream));

			try 
			{
				String csvRecord = csvBuffer.readLine();
				// Set to 1 so the loop runs at least into the header; the header then replaces it
				// with the real count.
				numberOfImages = 1;		//Default assumption

				// Pass 0 reads the header; passes 1..numberOfImages each read one level record, so
				// a header count of 3 reads three records.
				for(int i = 0; i <= numberOfImages; i++)
				{
					StringTokenizer stCsvLine = new StringTokenizer(csvRecord,",");
					if(i != 0)
					{
						//Get the different screen coordinates
						String filenameTop = stCsvLine.nextToken();
						String filenameBottom = stCsvLine.nextToken();
						// Record layout: top file, bottom file, rectangle count, display max X,
						// display max Y, then four tokens per rectangle.
						int numberOfCoordinates = Integer.parseInt(stCsvLine.nextToken());
						int displayMax_X = Integer.parseInt(stCsvLine.nextToken());
						int displayMax_Y = Integer.parseInt(stCsvLine.nextToken());

						ImageCoordinates imgCoordinate = new ImageCoordinates(filenameTop, filenameBottom, numberOfCoordinates, displayMax_X, displayMax_Y);

						for(int j = 0; j < numberOfCoordinates; j++)
						{
							String pointX1 = stCsvLine.nextToken();
							String pointY1 = stCsvLine.nextToken();
							String pointX2 = stCsvLine.nextToken();
							String pointY2 = stCsvLine.nextToken();

							// A rectangle group is written as (x1,y1,x2,y2), so the comma split
							// leaves the parentheses on the first and last tokens.
							pointX1 = pointX1.substring(1);		//Remove the prefix '('
							pointY2 = pointY2.substring(0, pointY2.length()-1);		//Remove suffix ')'

							imgCoordinate.addPoint(Integer.parseInt(pointX1), Integer.parseInt(pointY1), Integer.parseInt(pointX2), Integer.parseInt(pointY2));
						}
						imageCoordinates.add(imgCoordinate);
					}
					else
					{
						//1st Line containing number of images
						String numberImages = stCsvLine.nextToken();		//Skip the first token

						// The header's second token is the number of level records.
						numberImages = stCsvLine.nextToken();
						numberOfImages = Integer.parseInt(numberImages);
					}

					csvRecord = csvBuffer.readLine();
				}
				csvBuffer.close();		//Also closes the asset stream
			} 

			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}


		@Override
		protected void onDraw(Canvas canvas)
		{
			// Both states draw in design units inside a save/scale/restore pair, so coordinates
			// below are for 800x1280.
			switch(screenDisplayState)		//screenDisplayState
			{
			case 1: 

				canvas.save();
				canvas.scale(scaleX_SelectionScreen, scaleY_SelectionScreen);
				canvas.drawBitmap(mLoadedBitmapEnterScreen, 0, 0, null);
				canvas.drawBitmap(icon_btn, 628 ,21, null);
				// Only one overlay at a time: the enter button highlight takes priority over the
				// icon outline.
				if(enterButtonClicked)
					canvas.drawBitmap(enterButton_Clicked, 313 ,1076, paint);
				else if(appLinksButtonClicked)
					canvas.drawRoundRect(iconLinksRect, 10, 10, paint);

				canvas.restore();
				break;

			case 2: 
				canvas.save();
				canvas.scale(scaleX_SelectionScreen, scaleY_SelectionScreen);
				// The button highlight follows btn_pressed_status, drawn over the background.
				canvas.drawBitmap(mLoadedBitmapSelection, 0, 0, paint);

				//Highlight the selected button
				if(btn_pressed_status == 3)
					canvas.drawBitmap(fwd_btn, 556 ,1150, paint);
				else if(btn_pressed_status == 2)
					canvas.drawBitmap(play_btn, 360 ,1150, paint);
				else if(btn_pressed_status == 1)
					canvas.drawBitmap(rwd_btn, 100 ,1145, paint);

				if(!bLeft_to_Right_Move)
				{
					// Level text and score are drawn only when no forward slide is underway;
					// mid-slide the next photo fills the space freed by the current one.
					if(!bstartAnimation || displayRect_X_ForwardMove >= DISPLAY_RECT_END_X)
					{
						// Display values of selected level when not moving in forward direction

						if(currentLevelScreen < 9)		//Adjustment for 2 digit alignment
							canvas.drawText("Level: " + (currentLevelScreen+1) + "/"  + numberOfImages, 275, 455, paint);  
						else
							canvas.drawText("Level: " + (currentLevelScreen+1) + "/"  + numberOfImages, 270, 455, paint);

								// -1 shows as locked; any other value is shown as a score out of
								// 100.
								int starValue = starvalues.get(currentLevelScreen);
								if(starValue < 0)
									canvas.drawText("LOCKED!", 300, 930, paint);
								else
									canvas.drawText("Score: " + starValue + "/100", 260, 930, paint);
							}
					else if(bstartAnimation && displayRect_X_ForwardMove < DISPLAY_RECT_END_X)
					{
						destinationRect.set(displayRect_X_ForwardMove, DISPLAY_RECT_START_Y, DISPLAY_RECT_END_X, DISPLAY_RECT_END_Y);
						canvas.drawBitmap(rightScreen, null,  destinationRect, paint);

					}
					// The current photo spans START_X to the moving edge, which at rest is the
					// full width.
					destinationRect.set(DISPLAY_RECT_START_X, DISPLAY_RECT_START_Y, displayRect_X_ForwardMove, DISPLAY_RECT_END_Y);
					canvas.drawBitmap(primaryScreen, null,  destinationRect, paint);

				}

				else		//Moving left to right
				{
					// Same labels as above, shown unless a backward slide is actually underway.
					if(!bstartAnimation || displayRect_X_ReverseMove <= 0 || displayRect_X_ReverseMove >= DISPLAY_RECT_END_X || currentLevelScreen <= 0)
					{
						// Display values of selected level when not moving left to right
						if(currentLevelScreen < 9)		//Adjustment for 2 digit alignment
							canvas.drawText("Level: " + (currentLevelScreen+1) + "/"  + numberOfImages, 275, 455, paint);  
						else
							canvas.drawText("Level: " + (currentLevelScreen+1) + "/"  + numberOfImages, 270, 455, paint);

		
								int starValue = starvalues.get(currentLevelScreen);
								if(starValue < 0)
									canvas.drawText("LOCKED!", 300, 930, paint);
								else
									canvas.drawText("Score: " + starValue + "/100", 260, 930, paint);
							}
					else if(bstartAnimation && displayRect_X_ReverseMove >0 && displayRect_X_ReverseMove < DISPLAY_RECT_END_X && currentLevelScreen > 0)
					{
						// During a backward slide the current photo is squeezed to the right of
						// the moving edge, and the previous photo grows from the left.
						destinationRect.set(displayRect_X_ReverseMove, DISPLAY_RECT_START_Y, DISPLAY_RECT_END_X, DISPLAY_RECT_END_Y);
						canvas.drawBitmap(primaryScreen, null,  destinationRect, paint);
					}		

					destinationRect.set(DISPLAY_RECT_START_X, DISPLAY_RECT_START_Y, displayRect_X_ReverseMove, DISPLAY_RECT_END_Y);
					canvas.drawBitmap(leftScreen, null,  destinationRect, paint);
				}

				// Set by the tick thread after the play delay; it is cleared here first so the
				// next frame does not start the game again.
				if(booleanStartNewLevel)		// Start Gameplay Screen Activity 
				{
					booleanStartNewLevel = false;
					btn_pressed_status = 0;
					startDifferencesScreenActivity();
				}
				canvas.restore();			//Reset scale
				break;
			}
		}

		/**
		 * Only ACTION_DOWN is acted on; touch positions are converted to design units so the fixed
		 * hit boxes below work at any display size.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event){
			// Get the action that was done on this touch event
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN: 

				// E.g. a tap at x 540 on a 1080-pixel-wide view maps to 400.
				int x = (int)(event.getX() * 800 / getWidth());
				int y = (int)(event.getY() * 1280 / getHeight());


				if(screenDisplayState == 2)		//Selection Page
				{
					// The three button boxes do not overlap, so at most one branch matches.
					if(y > 1140 && y < 1270)							// Button Pressed in Region ..rewind, play and forward
					{
						screenRefreshCounter = 0;
						//Pressed on fwd button                                          		  
						if(x > 556 && x < 720)
						{
							//Load next photo if available  
							
								if(currentLevelScreen < numberOfImages-1)
								{
									//Skip to next photo
								
										if(isSoundPoolLoaded)
											soundPool.play(pageSound,getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);

										bstartAnimation = true;
										bLeft_to_Right_Move = false;
									}
								
								// The highlight is shown even on the last level, where no slide
								// starts.
								btn_pressed_status = 3;
							}
						if(x > 360 && x < 520)
						{
							
							//Pressed on play gameplay button
	
								if(isSoundPoolLoaded)
									soundPool.play(enterPressedTone,getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);

								// Starting the level waits for the 150-tick timer in the tick
								// loop.
								btn_pressed_status = 2;
							}
						if(x > 100 && x < 350)
						{
							//Load previous photo if available     //Rewind
						
								if(currentLevelScreen > 0) 
								{
									//Skip to previous photo
								
										if(isSoundPoolLoaded)
											soundPool.play(pageSound,getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);

										bstartAnimation = true;
										bLeft_to_Right_Move = true;
									}
								
								// Like forward, the highlight appears even at the first level,
								// where no slide starts.
								btn_pressed_status = 1;
							}                                                     		    
						}

				}
				else if(screenDisplayState == 1)			//EnterScreenPage
				{
					// The enter button box; the screen change waits for the tick timer.
					if(x > 310 && y > 1070 && x < 495 && y < 1255)
					{
				
							if(isSoundPoolLoaded)
								soundPool.play(enterPressedTone,getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);

							enterButtonClicked = true;
							screenRefreshCounter = 0;			//Reset counter used for button blinking		
						}
					else if(x > 625 && y > 20 && x < 775 && y < 170)
					{
						//More games icon pressed
					
							if(isSoundPoolLoaded)
								soundPool.play(enterPressedTone,getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);
							// The store page opens only after the 30-tick highlight delay.
							screenRefreshCounter = 0;
							appLinksButtonClicked = true;
							invalidate();
						}
				}
				break;

			}
			// The selection screen redraws after any touch, so highlights and level labels stay
			// current.
			if(screenDisplayState == 2)			//Selection Page
				invalidate();

			return true;

		}

		/**
		 * Maps icon indices 2..5 to store package names; any other value keeps this app's own
		 * package name.
		 */
		private void startAppLinkPage(int icon_index)
		{
			String appPackageName = getPackageName(); // package name of the app
			switch(icon_index)
			{
			case 2 : 
				appPackageName = "com.zendavia.find_diff_season_2";
				break;

			case 3 : 
				appPackageName = "com.zendavia.find_diff_season_3";
				break;

			case 4 : 
				appPackageName = "com.zendavia.find_diff_season_4";
				break;

			case 5 : 
				appPackageName = "com.zendavia.find_diff_season_1";
				break;
			}

			try 
			{
				// A market: link goes to an installed store app; if no activity handles it, the
				// web page with the same id is opened instead.
				SelectionScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} 
			catch (ActivityNotFoundException anfe) 
			{
				SelectionScreenActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));

			}
		}
		/**
		 * Records which level is being played so onActivityResult knows where to write the
		 * returned stars.
		 */
		public void startDifferencesScreenActivity()
		{
			levelNumberSent = currentLevelScreen;

			int currentTotalScore = starvalues.get(starvalues.size()-1); 		//Last array block gives current total score

			// The total sent to the game excludes this level's own stars, e.g. a total of 140 with
			// 60 on this level sends 80.
			currentTotalScore -= starvalues.get(levelNumberSent);

			// Locked levels (-1) never start, and the total slot index is excluded as a level.
			if(levelNumberSent < starvalues.size()-1 && starvalues.get(levelNumberSent) >= 0)
			{
				intentDifferencesScreen.putExtra("LevelNumber", levelNumberSent);
				intentDifferencesScreen.putExtra("TotalScrore", currentTotalScore);
				if(isSoundPoolLoaded)
					soundPool.play(pageSound,getUserSoundSettings(),getUserSoundSettings(), 1, 0, 1.0f);
				SelectionScreenActivity.this.startActivityForResult(intentDifferencesScreen, REQUEST_CODE);
			}
		}
	}
}
