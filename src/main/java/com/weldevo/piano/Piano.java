/*
 * Runs a scrollable 88-key piano screen that sounds notes on touch, records timed key events,
 * plays them back, and runs a lesson mode that lights each recorded key in turn and scores how the
 * user follows. Touches on keys reach onTouchEvent. LookForHit matches them to a key index through
 * the screen rectangles from CalculateTouchArea, and SetClick or SetClickLesson then changes the
 * key image and calls playSound, which also appends a RecordItem while recording. A key's index
 * doubles as its sound id, so recorded, loaded and played events share one numbering: white keys
 * first, then black. m_nCurrentState (IDLE, RECORDING or PLAYING) and isLearningMode decide what
 * the desk buttons do, and m_vectRecords holds the one track being recorded, played, learned or
 * saved. Each resume rebuilds the screen in a fixed order: InitBackground inflates the views,
 * InitPianoButtons indexes the keys, InitConfiguration scales them, and InitScreen sizes the
 * controls around the ad banner.
 */
package com.weldevo.piano;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdSize;
import com.weldevo.piano.Common.LockedScrollView;
import com.weldevo.piano.Common.PlaySound;
import com.weldevo.piano.filemanage.RecordItem;
import com.weldevo.piano.filemanage.TracksTools;
import com.weldevo.piano.loader.AdName;
import com.weldevo.piano.loader.Const;
import com.weldevo.piano.loader.LoaderTask;
import com.weldevo.piano.options.Options;
import com.weldevo.piano.tracks.LoadTrack;
import com.weldevo.piano.tracks.Scoring;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import leonids.ParticleSystem;

import pl.weldevo.pianolessons.R;

/**
 * Registered as the touch listener of every desk control in InitBackground, so onTouch handles the
 * buttons and the mini-map. The keys get no listener, so their touches fall through to the
 * activity's onTouchEvent.
 */
public class Piano extends Activity implements OnTouchListener, PianoConst {
    
	/**
	 * File name of the private preferences that hold the firstRun tutorial flag and, keyed by
	 * track name, the best star count reached in a lesson.
	 */
	private static final String PREFERENCES_NAME = "myPreferences";
	/**
	 * Obtained in onStartPiano and used only to create the wake lock wl.
	 */
	PowerManager pm;
	
	
	/**
	 * Ends a running lesson when the phone state becomes ringing; every state is still passed on
	 * to the base listener.
	 */
	public class IncomingCallListener extends PhoneStateListener {

	      @Override
	      public void onCallStateChanged(int state, String incomingNumber) {
	         if (state == TelephonyManager.CALL_STATE_RINGING) {
	        	 stopLearning();
	         }
	         super.onCallStateChanged(state, incomingNumber);
	      }
	}

	// Glowne obiekty
	private Context m_Context;
	/**
	 * Holds IDLE, RECORDING or PLAYING. A lesson started from IDLE also sets PLAYING and is told
	 * apart from playback by isLearningMode. The blinking and playback runnables check this value
	 * before each step, so setting it to IDLE ends their chains.
	 */
	private int m_nCurrentState;
	/**
	 * Root view, inflated anew on each resume by InitBackground. Most view lookups go through it,
	 * so views from an earlier inflation are no longer reached.
	 */
	private LinearLayout m_Layout;
	// Pozostale
	private LockedScrollView m_svScroll;
	// Obiekty rysowane
	private View[] m_DeskItems;
	/**
	 * Nine octave layouts placed left to right in the scroll strip. Index 0 holds A0, H0 and one
	 * black key, indexes 1 to 7 hold full octaves, and index 8 holds C8 alone.
	 */
	private RelativeLayout[] m_Octaves;
	/**
	 * White keys indexed by key number and filled left to right by InitPianoButtons; each view's
	 * tag_id tag records whether it is shown off or on.
	 */
	private ImageView[] m_Buttons;
	/**
	 * Black keys. Black key j has the combined key number PIANOWHITEKEYSCOUNT + j, which is how
	 * touch, playback and lessons address it.
	 */
	private ImageView[] m_SmallButtons;
	// Obsluga scrolla
	private int m_nDeviceHeight; // wysokosc ekranu w pixelach
	private int m_nDeviceWidth; // szerokosc ekranu w pixelach
	private int whiteKeyWidth; // szerokosc bialego klawisza oryginalna
	private int whiteKeyHeight; // wysokosc bialego klawisza oryginalna
	private int blackKeyWidth; // szerokosc czarnego klawisza oryginalna
	private int blackKeyHeight; // wysokosc czarnego klawisza oryginalna
	private int nMaxKeysPerScreen; // maksymalna ilosc klawiszy jedna pod druga
	// przed rozpoczeciem skalowania
	private double keysWidthScalar; // szerokosc klawisza do szerokosci
	// czarnego
	private double whiteKeysHeightScalar; // stosunek wysokosci do szerokoci
	// bialego - do skalowania
	// wysokosci
	private double blackKeysHeightScalar; // jw czarnego
	// Obsluga grania utworu
	private Vector<RecordItem> m_vectRecords;

	private TelephonyManager telephony;
	/**
	 * elapsedRealtime at the start of recording; every RecordItem time is milliseconds since this
	 * moment.
	 */
	private long m_lRecStartTime;
	private long m_lCurrentPlayTime;// potrzebny do adresowania CurrentPos
	/**
	 * Index into m_vectRecords. During playback it is the next event to play; during a lesson it
	 * is the event whose key must be pressed next. stopPlay, stopRecord and stopLearning reset it
	 * to 0, and playback or a lesson starts only from 0.
	 */
	private int m_nCurrentPlayPos;
	private String m_sTrackName;
	/**
	 * Track length as mm:ss, either built by stopRecord or taken from a loaded track, and saved
	 * with the track.
	 */
	private String m_sTrackDuration;
	private boolean isLearningMode = false;
	/**
	 * Smart banner height plus 2 pixels, set in InitScreen and subtracted from the usable screen
	 * height.
	 */
	int bannerHeightPixels;
	/**
	 * Blink phase of the recording indicator: 1 when shown, 0 when hidden.
	 */
	private int m_nTick;
	private int m_nPianoPosition; // do ukrywania i pokazywania calego
	// klawiatury
	private int m_nVisibleKeysCount; // ile sie miesci klawiszy na ekranie
	private int m_nVisibleKeysCountOld; // do ukrywania i pokazywania calego
	/**
	 * Current key images at the visible key size, rebuilt by SetScaledBitmaps whenever the number
	 * of visible keys changes; every key image set in this class comes from here.
	 */
	private Bitmap[] m_scaledButtons;
	/**
	 * Unscaled source images, decoded in GetBitmapsSize only while still null, so later resumes
	 * reuse them for new scalings.
	 */
	private Bitmap bitmapButtonOff;
	private Bitmap bitmapButtonOn;
	private Bitmap bitmapButtonWrong;
	private Bitmap bitmapSmallButtonWrong;
	private Bitmap bitmapSmallButtonOn;
	private Bitmap bitmapSmallButtonOff;
	/**
	 * Key numbers shown with the wrong-key image during a lesson. Each clear walks the list from
	 * the end, so remove(index) does not shift entries still to be visited.
	 */
	ArrayList<Integer> m_lastClickedWrong;
	
	/**
	 * Shared ad loader from LoaderTask.getInstance, set in InitScreen and used for banner pause
	 * and destroy and for the exit ad.
	 */
	private LoaderTask loaderTask;

	/**
	 * Static sound player shared across instances. onResumePiano creates it only if null, and the
	 * exit dialog releases it before finishing.
	 */
	public static PlaySound snd;
	
	/**
	 * Tutorial page counter, advanced by taps on the tutorial text.
	 */
	private int stepTutorial = 0;
	/*Zmienna do liczenia prawidlowych i nieprawidlowych klikniec*/
	
	private Scoring wynik;
	/**
	 * elapsedRealtime when the lesson began, used to give the user's playing time to the score.
	 */
	private long learnStartTime;
	
	// Wyliczanie geometrii
	private int m_nWhiteKeyWidth; // szerokosc bialego klawisza aktualna
	private int[] m_nLastClicked; // trzyma indeks ostatnio wcisnietego
	// klawisza, -1 kiedy zwolniono
	private int nPlayerKey;
	/**
	 * Screen rectangles for key numbers 0 to 87, rebuilt by CalculateTouchArea; null makes
	 * onTouchEvent rebuild them before the first hit test. Entries for keys marked not visible
	 * stay null, so m_KeysVisible must be checked first.
	 */
	private Rect[] m_KeysArea;
	private boolean[] m_KeysVisible;
	
	/**************************************************************************************************
	 * GORNY PASEK
	 *************************************************************************************************/
	int screenWidth;
	/**
	 * After InitScreen this is the usable height: display height minus the banner and 3 dp.
	 * startTutorial sets it earlier to the full display height.
	 */
	int screenHeight;
	/**
	 * params1, params2, pasek, gornaCzesc and klawisze are filled in InitScreen from the current
	 * layout.
	 */
	RelativeLayout.LayoutParams params1;
	RelativeLayout.LayoutParams params2;
	RelativeLayout pasek;
	RelativeLayout gornaCzesc;
	LockedScrollView klawisze;

	/**
	 * One popup slot shared by the lesson pause, save, score and exit dialogs; each of them
	 * dismisses the previous popup before creating its own.
	 */
	PopupWindow mPopupWindow;

	/**
	 * Opened in onResumePiano. Its editor is kept for the tutorial flag and best scores, and each
	 * write is committed at once.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private TextView tutText;

	// Rozpoczecie odgrywania
	private final Handler playHandler = new Handler();
	private Runnable startPlaying = new Runnable() {
		// Plays one recorded event, then schedules itself for the next one. Record times are
		// milliseconds from the start of recording, so each delay is the difference between
		// consecutive times. For example, times 500 and 1250 give a 750 ms wait. Playback
		// continues only while m_nCurrentState is PLAYING, and stopPlay removes the pending tick, so a
		// new play or lesson does not resume the old chain.
		public void run() {
			if (m_nCurrentState == PLAYING) {
				boolean nextPlay = false;
				m_lCurrentPlayTime = m_vectRecords.elementAt(m_nCurrentPlayPos).time;
				m_nCurrentPlayPos++;
				// Zaplanuj nastepne wywolanie funkcji
				if (m_nCurrentPlayPos < m_vectRecords.size()) {
					nextPlay = true;
					playHandler.postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime);

					// -------------------------------------------------------------------
					// Zmiana pozycji miniatury piano w zwiazku z odgrywanym
					// klawiszem
					Handler h2 = new Handler();
					// Picks how soon the mini-map follows the next key from the gap before that
					// key. A gap over 1000 ms waits 100 ms, over 100 ms waits 40, over 40 ms waits
					// 20, and anything shorter waits 1. For example, a 300 ms gap gives 40.
					int time = (int) (m_vectRecords.elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime);
					if (time > 1000)
						time = 100;
					else if (time > 100)
						time = 40;
					else if (time > 40)
						time = 20;
					else
						time = 1;
					// The target is the next event's key, so the view moves toward a key before it
					// sounds.
					m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
					h2.postDelayed(changePianoPos, time);
					// -------------------------------------------------------------------
				}
				// Wciscnij lub odcisnij przycisk
				int curButton = m_vectRecords.elementAt(m_nCurrentPlayPos - 1).id;
				// Only real keys 0 to 87 are pressed; the end event that stopRecord stores with id
				// -1 ends playback without pressing a key.
				if (curButton > -1 && curButton < 88) {
					// Playback uses pointer slots 10–14 of m_nLastClicked, so it does not overwrite
					// slots 0–9 used by touch pointers. When the slot index reaches 15 it wraps
					// back to 10, and all keys are released first so no stale highlight survives in
					// a reused slot.
					nPlayerKey++;
					if (nPlayerKey == 15) {
						nPlayerKey = 10;
						Log.d("PlayPianoLessons", "Wywołanie unlick all l.1292");
						UnclickAll();
					}
					SetClick(curButton, nPlayerKey, true);
					Log.d("PlayPianoLessons", "Wywołanie SetClick click w 13");
					Handler hLast = new Handler();
					// Releases the played key after 80 ms so the press is visible, from the slot
					// it was pressed in.
					final int playerKey = nPlayerKey;
					hLast.postDelayed(new Runnable() {
						public void run() {
							SetClick(-1, playerKey, false);
							Log.d("PlayPianoLessons", "Wywołanie SetClick unclick w 14");
						}
					}, PLAYER_KEYSFADINGTIME);
				}
				// The last event has been played: playback stops, a hint to start learning is
				// shown, and tut3 flashes for one second.
				if (nextPlay == false) {
					// Koniec odgrywania, zatrzymaj playera
					stopPlay();
					Toast.makeText(m_Context, R.string.canlearn, Toast.LENGTH_SHORT).show();
					tut3.setVisibility(ImageView.VISIBLE);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if(tut3 != null)
								tut3.setVisibility(ImageView.INVISIBLE);
						}
					}, 1000);
				} // end of if(nextPlay==false)
			} // end of if(m_nCurrentState==2)
		} // end of void run()
	}; // end of inner class

	// Obsluga kontrolki nagrywania
	private Runnable blinkRecorder = new Runnable() {

		// Toggles the recording indicator every RECORDER_BLINKINGTIME and reschedules itself only
		// while recording. Once stopRecord leaves that state, the next pending run does nothing
		// and the chain ends.
		public void run() {
			View recorder = m_Layout.findViewById(R.id.piano_recorder);
			if (recorder != null && m_nCurrentState == RECORDING) {
				if (m_nTick == 1) // Small delay
				{
					m_nTick = 0;
					recorder.setVisibility(View.GONE);
				} else {
					m_nTick = 1;
					recorder.setVisibility(View.VISIBLE);
				}
				Handler h = new Handler();
				h.postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
			}
		} // void run();
	}; // end of inner class

	// Animacja pozycji piano
	protected int m_nChangePos;
	/**
	 * Scrolls the keyboard so key m_nChangePos comes into view, unless it is already visible or
	 * the full keyboard option is on.
	 */
	private Runnable changePianoPos = new Runnable() {

		public void run() {
			if (m_nChangePos >= 0 && m_nChangePos <= 88) {
				// Black key numbers above 51 are turned into an approximate white-key slot.
				// Subtracting PIANOWHITEKEYSCOUNT gives the black key's own number, which is
				// stretched by 1.44, close to the ratio of 52 white to 36 black keys. For example,
				// black key number 10 lands on slot 14.
				if (m_nChangePos > 51) {
					m_nChangePos -= PIANOWHITEKEYSCOUNT;
					m_nChangePos = (int) (m_nChangePos * 1.44); // do
					// mniejszcyh
					// klawiszy
				}
				LockedScrollView scroll = (LockedScrollView) m_Layout.findViewById(R.id.piano_scroll);
				// Index of the white key at the left edge of the scroll view.
				int pianopos = scroll.getScrollX() / m_nWhiteKeyWidth;
				// Scrolls only when the target lies left of that key or beyond the last of the
				// m_nVisibleKeysCount keys shown.
				if ((m_nChangePos < pianopos || m_nChangePos > pianopos + m_nVisibleKeysCount - 1) && !Options.bShowFullKeyboard) {
					int positiontoset = m_nWhiteKeyWidth * m_nChangePos;
					// Sets the scroll so the target key's left edge sits at the screen centre. For
					// example, with 100 px keys, key 30, an 800 px screen and scroll 500, trimpos
					// is 3000 - 400 - 500 = 2100. The scroll becomes 2600, where key 30 starts 400
					// px in.
					int trimpos = positiontoset - (m_nDeviceWidth / 2) - scroll.getScrollX();
					scroll.scrollBy(trimpos, 0);
					SetMiniPiano();
				}
			}
		} // void run();
	}; // end of inner class

	/**
	 * Sets up only the context and the volume stream; all views are built later in onResumePiano.
	 */
	private void onCreatePiano(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_Context = this;
		// Makes the hardware volume keys adjust the music stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/* wyswietla alert o podanej wiadomości */
	void alert(String message) {
		// Shows a dialog with the message and one OK button that only closes it.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d("sxc", "Showing alert dialog: " + message);
		bld.create().show();
	}
	
	/**
	 * Creates FOLDER_NAME under external storage. If that does not end up as a directory, it uses
	 * the same name under the app's internal files directory instead. The path is returned even if
	 * the second mkdirs fails, so the returned File may not exist.
	 */
	public File getExternalSDCardDirectory(){
		File path = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);

		path.mkdirs();
		if(!path.isDirectory()){
			path = new File(m_Context.getFilesDir(),FOLDER_NAME);
			path.mkdirs();
		}
		Log.d("SciezkaZapisu","Załadowana scieżka: "+path);
		return path;
	}

	/**
	 * Rebuilds the whole screen on every resume, so options changed elsewhere take effect.
	 * InitBackground must run first because it inflates the views that InitPianoButtons indexes
	 * and InitConfiguration scales; InitScreen runs last to size the controls around the banner.
	 */
	private void onResumePiano() {
		Log.d("Maniak", "onResume()");

		super.onResume();
		if (snd == null)
			snd = new PlaySound(this);
		// A muted play of sound 51 goes through the same player; a NullPointerException from it is
		// ignored so the resume continues.
		try {
			playMutedSound(51);
		} catch (NullPointerException e) {
		}
		preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		preferencesEditor = preferences.edit();
		

		m_nTick = 0;
		InitBackground();
		InitPianoButtons();
		InitConfiguration();
		// Resets the position, the timer and the state to IDLE, so the rebuilt screen starts idle.
		stopPlay();
		Options.bConfigurationChanged = false;
		// The rectangles computed during InitConfiguration came before layout; dropping them makes
		// the next touch compute them from the laid-out screen.
		m_KeysArea = null;

		// When LoadTrack.bFileLoading is true, setTrack clears it and loads the chosen track,
		// which then starts playing.
		if (LoadTrack.bFileLoading == true) {
			setTrack();
		}

		// Used by SetClickLesson to delay the highlight of a repeated key.
		mHandler = new Handler();
		tut1 = (ImageView) findViewById(R.id.imagetutorial1);
		tut2 = (ImageView) findViewById(R.id.imagetutorial2);
		tut3 = (ImageView) findViewById(R.id.imagetutorial3);
	    
		
		// The tutorial shows on each resume until its last page stores firstRun as false.
		if (preferences.getBoolean("firstRun", true)) 
			startTutorial();
		 
	    InitScreen();       
	} 

	/**
	 * Fires one burst of 25 star particles from the view into the given layout, only when
	 * Const.animation_on is set. Each particle lives 1200 ms and is scaled between 0.5 and 1.5.
	 */
	private void starsAnimation(View v, RelativeLayout relativeLayout){
		if(Const.animation_on){
    	ParticleSystem ps = new ParticleSystem(relativeLayout, 25, R.drawable.texture, 1200l);
        ps.setScaleRange(0.5f, 1.5f);
        ps.setSpeedRange(0.33f, 0.66f);
        ps.setRotationSpeedRange(50f, 500f);
        ps.setAccelerationModuleAndAndAngleRange(0.0004f, 0.0008f, 80, 110);
        ps.setFadeOut(600l, 1200l, new AccelerateInterpolator());
        
        ps.oneShot(v, 25);
		}
    }
	
	
	private ImageView tut1, tut2, tut3;
	private RelativeLayout tutLayout;
	
	/**
	 * Runs a three-page tutorial on the tutorial text. Each tap advances one page, and the third
	 * tap hides all pages and commits firstRun as false, so later resumes skip it. The page
	 * counter restarts at 0 each time the tutorial starts.
	 */
	private void startTutorial() {		
		
		stepTutorial = 0;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
	    screenWidth = metrics.widthPixels;
	        
	    tut1 = (ImageView) findViewById(R.id.imagetutorial1);
	    tut2 = (ImageView) findViewById(R.id.imagetutorial2);
	    tut3 = (ImageView) findViewById(R.id.imagetutorial3);
	    
	    tutText = (TextView) findViewById(R.id.textTutorial);
	    tutText.setText(getString(R.string.tut1));
	    tutLayout = (RelativeLayout) findViewById(R.id.textTutorialLayout);
	    
	    //Czcionka do TextView samouczka
	    Typeface tf = Typeface.createFromAsset(getAssets(), "tutfont.ttf");
	    tutText.setTypeface(tf);
	    
	    // The text height is 10% of the display height in pixels, so the text scales with the
	    // screen.
	    tutText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.1f*screenHeight);
	    
	    
	    
	    if(stepTutorial == 0){
	    	tut1.setVisibility(ImageView.VISIBLE);
	    	tutLayout.setVisibility(RelativeLayout.VISIBLE);
	    }
	      
	    // Taps map to pages: count 1 shows tut2, count 2 shows tut3, and any later count closes
	    // the tutorial.
	    tutText.setOnClickListener(new OnClickListener() {
	        	  public void onClick(View v) {
	        		  stepTutorial++;
	        		  switch(stepTutorial){
	        		  	case 1:
	        		  		tut1.setVisibility(ImageView.INVISIBLE);
	        		  		tut2.setVisibility(ImageView.VISIBLE);
	        		  		tutText.setText(getString(R.string.tut2));
	        		  		break;
	        		  	case 2:
	        		  		tut2.setVisibility(ImageView.INVISIBLE);
	        		  		tut3.setVisibility(ImageView.VISIBLE);
	        		  		tutText.setText(getString(R.string.tut3));
	        		  		break;
	        		  	default:
	        		  		tut1.setVisibility(ImageView.INVISIBLE);
	    		  			tut2.setVisibility(ImageView.INVISIBLE);
	    		  			tut3.setVisibility(ImageView.INVISIBLE);
	    		  			tutLayout.setVisibility(RelativeLayout.INVISIBLE);
	    		  			preferencesEditor.putBoolean("firstRun", false);
	    		  			preferencesEditor.commit();
	        		  }
	        	  }
	    });
	}

	/**
	 * Sizes the banner area, the control buttons, the mini-map and the keyboard strip from the
	 * usable height, then scrolls to a start position. The new sizes are set through layout params
	 * and apply at the next layout pass.
	 */
	private void InitScreen() {
		
		// Banner height at the smart banner size for this screen, plus 2 px.
		bannerHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(this)+2;
		RelativeLayout bannerLayout = (RelativeLayout) m_Layout.findViewById(R.id.adsLayout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, bannerHeightPixels);

		bannerLayout.setGravity(Gravity.TOP);
		bannerLayout.setLayoutParams(layoutParams);
		// On each resume, the shared loader shows a full-screen ad and resumes the banner in the
		// ads layout.
		loaderTask = LoaderTask.getInstance(this);
		loaderTask.showFullScreenAd(AdName.FULL);
		loaderTask.onBannerAdResume((RelativeLayout) findViewById(R.id.adsLayout), AdName.BANNER);
		
		
		DisplayMetrics display = getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;
		// Usable height example: a 720 px display with a 102 px banner, and 3 dp at density 2,
		// gives 720 - 102 - 6 = 612.
		screenHeight = display.heightPixels - bannerHeightPixels -dpToPx(3);
		
		klawisze = (LockedScrollView) findViewById(R.id.piano_scroll);
		pasek = (RelativeLayout) findViewById(R.id.pasekLinearLayout);
		gornaCzesc = (RelativeLayout) findViewById(R.id.gornyRelativeLayout);
		
		params1 = (RelativeLayout.LayoutParams) klawisze.getLayoutParams();
		params2 = (RelativeLayout.LayoutParams) gornaCzesc.getLayoutParams();
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) klawisze.getLayoutParams();
		
		
		// The keyboard strip takes half the usable height.
		params.height = (screenHeight/2);
		klawisze.setLayoutParams(params);
		

		int[]	UpperButtons = {	
									R.id.piano_play,
									R.id.piano_record,
									R.id.piano_save,	
									R.id.piano_load};

		
		int[]	LowerButtons = {	
									R.id.piano_minipiano_left1,		
									R.id.piano_minipiano_left8,		
									R.id.piano_minipiano_right1,
									R.id.piano_minipiano_right8};
		
		int[]	Shadows = {
									R.id.piano_minipiano_shadow_left,	
									R.id.piano_minipiano_shadow_right};
		
		
		// The upper buttons are squares one fifth of the usable height.
		float upperButtonWidth = (screenHeight/5f);
		for (int id : UpperButtons)
		{
			ImageView imageView	= (ImageView) findViewById(id);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params1.width = (int) upperButtonWidth;
			params1.height = (int) (screenHeight/5f);
			imageView.setLayoutParams(params1);
		
		}
		
		// The lower buttons are one sixth of the usable height tall and 0.6466 of that height
		// wide, keeping a fixed width-to-height ratio. At 612 px they are 102 px high and 65 px
		// wide.
		float lowerButtonWidth = 0.6466165f * screenHeight / 6f;
		for (int id : LowerButtons)
		{
			ImageView imageView	= (ImageView) findViewById(id);
			
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params1.width = (int) lowerButtonWidth;
			params1.height = screenHeight/6;
			imageView.setLayoutParams(params1);
		}
		
		ImageView howToPlay = (ImageView) findViewById(R.id.piano_banner);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) howToPlay.getLayoutParams();
		// The learn banner keeps a width-to-height ratio of 2.132 at one fifth of the usable
		// height.
		float learnBannerWidth = 2.1321838f * screenHeight / 5f;
		params1.width = (int) learnBannerWidth;
		params1.height = (int) (screenHeight/5f);
		howToPlay.setLayoutParams(params1);
		
		ImageView minipiano = (ImageView) findViewById(R.id.piano_minipiano);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) minipiano.getLayoutParams();
		// The mini-map is 45% of the screen width; onTouchMiniPiano uses the same 45% to turn a
		// touch into a keyboard position.
		params2.width = (int) (screenWidth*0.45f);
		params2.height = screenHeight/6;
		minipiano.setLayoutParams(params2);
		
		
		for (int id : Shadows)
		{
			ImageView imageView	= (ImageView) findViewById(id);
			RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params3.height = (int) (screenHeight/6f);
			imageView.setLayoutParams(params3);
		}
		
		
		SetMiniPiano();
		// Posted so it runs after layout. The scroll is reset to 0 and then moved 23 white keys
		// right, and the mini-map shadows follow.
		m_svScroll.post(new Runnable() {
 			public void run() {
 				m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
           		m_svScroll.scrollBy((m_nWhiteKeyWidth * 23), 0);
           		SetMiniPiano();
 			}
        });
		
	}

	/**
	 * Releases the banner and any loaded ads, then clears the loader singleton so the next
	 * creation gets a new one.
	 */
	private void onDestroyPiano() {
		super.onDestroy();
		if (loaderTask != null) {
			loaderTask.onBannerAdDestroy(AdName.BANNER);
			loaderTask.clearLoadedAds();
		}
		LoaderTask.clearInstance();

	}

	/**
	 * Stops playback, recording and lessons so no delayed runnable keeps driving the view after
	 * pause.
	 */
	private void onPausePiano() {
		if (m_nCurrentState == RECORDING) {
			stopRecord();
		}

		// Zatrzymaj odgrywanie utworu
		if (m_nCurrentState == PLAYING) {
			stopPlay();
		}
		if (isLearningMode) {
			stopLearning();
		}
		loaderTask.onBannerAdPause(AdName.BANNER);
		super.onPause();
	}

	// // Tworzenie glownego menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids Menu.FIRST to Menu.FIRST + 3 are the values onMenuItemSelected switches on.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, getString(R.string.menu_settings)).setIcon(android.R.drawable.ic_menu_manage);
		menu.add(Menu.FIRST, Menu.FIRST + 1, Menu.FIRST + 1, getString(R.string.menu_our_applications)).setIcon(android.R.drawable.ic_menu_view);
		menu.add(Menu.FIRST, Menu.FIRST + 2, Menu.FIRST + 2, getString(R.string.about)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.FIRST, Menu.FIRST + 3, Menu.FIRST + 3, getString(R.string.menu_exit)).setIcon(android.R.drawable.ic_menu_revert);
		return super.onCreateOptionsMenu(menu);
	}

	// Obsluga wyboru opcji z menu
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Settings and other apps open new activities, about shows a popup, and exit asks for
		// confirmation.
		switch (item.getItemId()) {
		case Menu.FIRST:
			startActivity(new Intent(this, Options.class));
			break;
		case Menu.FIRST + 1:
			startActivity(new Intent(this, OtherApps.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case Menu.FIRST + 2:
			ShowAbout();
			break;
		case Menu.FIRST + 3:
			menuExit();
			break;
		} // end of switch

		return super.onMenuItemSelected(featureId, item);
	} // end of boolean onMenuItemSelected()}

	/**
	 * Shows the about layout in its own popup, separate from mPopupWindow, closed by its OK
	 * button.
	 */
	private void ShowAbout() {
		final PopupWindow pw;
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View pwLayout = layoutInflater.inflate(R.layout.about, null);

		pw = new PopupWindow(pwLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new BitmapDrawable());

		Button b1 = (Button) pwLayout.findViewById(R.id.buttonOK);
		b1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.setFocusable(true);
		pw.showAtLocation((View) findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
	}

	// Obsluga pokazywania menu
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Change the text
		menu.findItem(Menu.FIRST).setTitle(getString(R.string.menu_settings));
		menu.findItem(Menu.FIRST + 1).setTitle(getString(R.string.menu_our_applications));
		menu.findItem(Menu.FIRST + 2).setTitle(getString(R.string.about));
		menu.findItem(Menu.FIRST + 3).setTitle(getString(R.string.menu_exit));
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Inflates the main layout, wires the desk controls, fills the horizontal key strip with nine
	 * octave layouts, and then makes the layout the content view.
	 */
	private void InitBackground() {

		// LIST_DESKITEMS and LIST_DESKDRAWABLES are parallel: item k starts with drawable k in its
		// tag_id tag. Position 1 must stay the play button, because setPlay and stopPlay address
		// it as m_DeskItems[1].
		final int[] LIST_DESKITEMS = { R.id.piano_banner, R.id.piano_play, R.id.piano_record, R.id.piano_save, R.id.piano_load, R.id.piano_minipiano_left1, R.id.piano_minipiano_left8, R.id.piano_minipiano_right1, R.id.piano_minipiano_right8,R.id.piano_minipiano };
		final int[] LIST_DESKDRAWABLES = { R.drawable.banner_off, R.drawable.piano_play_off, R.drawable.piano_record_off, R.drawable.piano_save_off, R.drawable.piano_load_off, R.drawable.piano_minipiano_left1_off, R.drawable.piano_minipiano_left8_off, R.drawable.piano_minipiano_right1_off, R.drawable.piano_minipiano_right8_off, R.drawable.piano_minipiano };
		final int[] LIST_OCTAVES = { R.layout.piano_octave0, R.layout.piano_octave1, R.layout.piano_octave2, R.layout.piano_octave3, R.layout.piano_octave4, R.layout.piano_octave5, R.layout.piano_octave6, R.layout.piano_octave7, R.layout.piano_octave8 };

		//Linear Layout - Main Layout
		m_Layout = (LinearLayout) getLayoutInflater().inflate(R.layout.piano, null);
		
		//Wszystkie Buttony
		m_DeskItems = new View[LIST_DESKITEMS.length];
				
		int count=0;
		for(int itemid :LIST_DESKITEMS)
		{
			m_DeskItems[count] = m_Layout.findViewById(itemid);
			m_DeskItems[count].setOnTouchListener(this);
			// The tag holds the id of the drawable now shown, and onTouch switches on it to learn
			// each control's state.
			m_DeskItems[count].setTag(R.string.tag_id, LIST_DESKDRAWABLES[count]);
			count++;
		}
		
		TextView trackname = (TextView) m_Layout.findViewById(R.id.piano_trackname); // track trackname
	    Typeface tf = Typeface.createFromAsset(getAssets(), "font_pasek.ttf");
	    trackname.setTypeface(tf);
	    if (trackname != null)
	        trackname.setText(m_sTrackName);
		
		Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer); // track timer
		timer.setTypeface(tf);
	    if (timer != null)
	        timer.setVisibility(View.INVISIBLE);
	    
		View recorder = m_Layout.findViewById(R.id.piano_recorder); // tick recordera
		if (recorder != null)
			recorder.setVisibility(View.GONE);
	    
	    // Scrolling is switched off on the strip; this class moves it through scrollBy calls.
	    m_svScroll = (LockedScrollView)m_Layout.findViewById(R.id.piano_scroll);
	    m_svScroll.setScrollingEnabled(false);
	
	    
		LinearLayout ll = new LinearLayout(this);
		ll.setGravity(Gravity.TOP);
      	
		//Linear Layout with Layouts
      	m_Octaves= new RelativeLayout[LIST_OCTAVES.length];

      	count=0;
    	// Octaves are added in order from 0 to 8, so their order on screen matches the key
    	// numbering.
    	for(int octaveID : LIST_OCTAVES) {
    		m_Octaves[count] = (RelativeLayout) getLayoutInflater().inflate(octaveID, null);
    		ll.addView(m_Octaves[count++]);
    	}
    		
    	m_svScroll.addView(ll);

    	// Replaces the whole content with the new view tree on every resume.
    	setContentView(m_Layout);
	}

  

	/**
	 * Indexes the keys from the octave layouts and sets each key's label and sound. White keys get
	 * numbers 0 to 51 from left to right: A0 and H0 in octave 0, seven per octave in octaves 1 to
	 * 7, and C8 in octave 8. Black keys get 0 to 35: one in octave 0, then five per octave. A
	 * key's sound tag equals its combined key number, which is its white number, or
	 * PIANOWHITEKEYSCOUNT plus its black number.
	 */
	private void InitPianoButtons() {
		
		final String[] LIST_NOTES={"A0","H0","C1","D1","E1","F1","G1","A1","H1",
													   "C2","D2","E2","F2","G2","A2","H2",
													   "C3","D3","E3","F3","G3","A3","H3",
													   "C4","D4","E4","F4","G4","A4","H4",
													   "C5","D5","E5","F5","G5","A5","H5",
													   "C6","D6","E6","F6","G6","A6","H6",
													   "C7","D7","E7","F7","G7","A7","H7","C8"};
		
		m_Buttons = new ImageView[PIANOWHITEKEYSCOUNT];
		m_SmallButtons = new ImageView[PIANOBLACKKEYSCOUNT];
		int whiteKey=0, blackKey=0;

		//Pierwsze dwa buttony z 0 oktawy
		try
		{
			final int[] LIST_KEYS={R.id.piano_buttonA, R.id.piano_buttonH};
			final int[] LIST_TEXTS={R.id.piano_buttonA_text, R.id.piano_buttonH_text};
			
			for(int keyid : LIST_KEYS)
			{
				// Octaves reuse the same view ids, so every lookup goes through its own octave
				// layout.
				m_Buttons[whiteKey] = (ImageView)m_Octaves[0].findViewById(keyid);
				m_Buttons[whiteKey].setTag(R.string.tag_id,R.drawable.piano_button_off);
				m_Buttons[whiteKey].setTag(R.string.tag_sound,whiteKey);
				
				((TextView)m_Octaves[0].findViewById(LIST_TEXTS[whiteKey])).setText(LIST_NOTES[whiteKey]);
				whiteKey++;
			}
	
			m_SmallButtons[blackKey] = (ImageView)m_Octaves[0].findViewById(R.id.piano_buttonAx);
			m_SmallButtons[blackKey].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
			m_SmallButtons[blackKey].setTag(R.string.tag_sound,PIANOWHITEKEYSCOUNT+blackKey);
			blackKey++;
	

			//Wszystkie buttony z oktaw 1-7
			final int[] LIST_KEYS1={R.id.piano_buttonC, R.id.piano_buttonD, R.id.piano_buttonE, R.id.piano_buttonF, R.id.piano_buttonG, R.id.piano_buttonA, R.id.piano_buttonH};
			final int[] LIST_SMALLKEYS1={R.id.piano_buttonCx, R.id.piano_buttonDx, R.id.piano_buttonFx, R.id.piano_buttonGx, R.id.piano_buttonAx};
			final int[] LIST_TEXTS1={R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text, R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
			
			// Octaves 1 to 7 each add the seven white keys C to H, then their five black keys.
			for(int i=1;i<8; i++)
			{
				int index=0;
				for(int keyid : LIST_KEYS1)
				{
					m_Buttons[whiteKey] = (ImageView)m_Octaves[i].findViewById(keyid);
					m_Buttons[whiteKey].setTag(R.string.tag_id, R.drawable.piano_button_off);
					m_Buttons[whiteKey].setTag(R.string.tag_sound,whiteKey);
					((TextView)m_Octaves[i].findViewById(LIST_TEXTS1[index])).setText(LIST_NOTES[whiteKey]);
					
					index++;
					whiteKey++;
				}
				
				for(int keyid : LIST_SMALLKEYS1)
				{
					m_SmallButtons[blackKey] = (ImageView)m_Octaves[i].findViewById(keyid);
					m_SmallButtons[blackKey].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
					m_SmallButtons[blackKey].setTag(R.string.tag_sound, blackKey+PIANOWHITEKEYSCOUNT);
					blackKey++;
				}
			}
	
		
			// Octave 8 holds only C8, the last white key.
			m_Buttons[whiteKey] = (ImageView)m_Octaves[8].findViewById(R.id.piano_buttonC);
			m_Buttons[whiteKey].setTag(R.string.tag_id, R.drawable.piano_button_off);
			m_Buttons[whiteKey].setTag(R.string.tag_sound,whiteKey);
			((TextView)m_Octaves[8].findViewById(R.id.piano_buttonC_text)).setText(LIST_NOTES[whiteKey]);
		}
		
		catch(NullPointerException ex) {
		    // A NullPointerException from a missing view ends the indexing here; keys after it
		    // remain null, and the stack trace is printed.
		    ex.printStackTrace();
		    }
	}

		/**
		 * Order matters: sizes must be read before scaling, and scaling before laying out keys.
		 * The pointer slots are reset to -1 (none held), and playback slots start at 10.
		 */
		private void InitConfiguration() {
		
			// Labels follow the user's option until playback or a lesson changes them.
			SetKeySubtitles(Options.bOptionsSubtitles);
			GetBitmapsSize();
			// Options.nOptionsKeysCount sets how many white keys fit across the screen.
			SetScaledBitmaps(Options.nOptionsKeysCount);
			SetMiniPiano();
			SetNewPianoSize();
			
			// Posted to run after layout, with the same start position as InitScreen: 23 white
			// keys from the left.
			m_svScroll.post(new Runnable() {
	 			public void run() {
	 				m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
	           		m_svScroll.scrollBy((m_nWhiteKeyWidth * 23), 0);
	           		SetMiniPiano();
	 			}
	        });
			
			
			// Pointer slots: touches use 0–9 (pointer ids) and playback uses 10–14.
			m_nLastClicked = new int[15];
			for(int i = 0; i < m_nLastClicked.length; i++)
	        	m_nLastClicked[i] = -1;
			m_lastClickedWrong = new ArrayList<Integer>();
			nPlayerKey = 10;	
	}
		
	// Obsluga klawisza wstecz
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {       
            // Back opens the exit confirmation instead of closing the screen, and returning true
            // consumes the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) 
            {
            	menuExit();
                return true;
            }
            return super.onKeyDown(keyCode, event);
    }

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// BUTTONY
	
	// Obsluga dotikow
	public boolean onTouch(View view, MotionEvent event) {

		// Handles the desk controls through their tag_id tag. On down, an off image is swapped to
		// on; on up, an on image is swapped back and the action runs, so an action fires only
		// after a down on that same control. The mini-map scrolls on down and move instead.
		// Returns true for those three actions whenever a tag is set, so the view keeps receiving
		// the gesture.
		boolean consumed = false;
		Object obj = view.getTag(R.string.tag_id);

		if (obj != null) {
			int tagvalue = (Integer) obj;
			int action = event.getActionMasked();
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				/* WCISNIECIE PRZYCISKU */
				switch (tagvalue) {
				case R.drawable.banner_off:
					setItemResource(view, R.drawable.banner_on);
					break;
				case R.drawable.bannerpause_off:
					setItemResource(view, R.drawable.bannerpause_on);
					break;
				case R.drawable.piano_load_off:
					setItemResource(view, R.drawable.piano_load_on);
					break;
				case R.drawable.piano_minipiano:
					onTouchMiniPiano(event);
					break;
				case R.drawable.piano_minipiano_left1_off:
					setItemResource(view, R.drawable.piano_minipiano_left1_on);
					break;
				case R.drawable.piano_minipiano_left8_off:
					setItemResource(view, R.drawable.piano_minipiano_left8_on);
					break;
				case R.drawable.piano_minipiano_right1_off:
					setItemResource(view, R.drawable.piano_minipiano_right1_on);
					break;
				case R.drawable.piano_minipiano_right8_off:
					setItemResource(view, R.drawable.piano_minipiano_right8_on);
					break;
				case R.drawable.piano_pause_off:
					setItemResource(view, R.drawable.piano_pause_on);
					break;
				case R.drawable.piano_play_off:
					setItemResource(view, R.drawable.piano_play_on);
					break;
				case R.drawable.piano_record_off:
					setItemResource(view, R.drawable.piano_record_on);
					break;
				case R.drawable.piano_save_off:
					setItemResource(view, R.drawable.piano_save_on);
					break;
				} // end of switch(tagvalue)
				consumed = true;
				break;

			case MotionEvent.ACTION_UP:
				switch (tagvalue) {
				case R.drawable.banner_on:
					setItemResource(view, R.drawable.banner_off);
					setBanner();
					break;
				case R.drawable.bannerpause_on:
					setItemResource(view, R.drawable.bannerpause_off);
					setBanner();
					break;
				case R.drawable.piano_load_on:
					setItemResource(view, R.drawable.piano_load_off);
					// During a lesson the load button asks first; the popup's OK ends the lesson
					// and opens the track list.
					if (isLearningMode)
						PauseLearningMenu(true);
					else
						setLoad();
					break;
				case R.drawable.piano_minipiano_left1_on:
					setItemResource(view, R.drawable.piano_minipiano_left1_off);
					// The arrow buttons scroll by one or eight white keys, and the mini-map
					// shadows follow.
					m_svScroll.scrollBy(-m_nWhiteKeyWidth, 0);
					SetMiniPiano();
					break;
				case R.drawable.piano_minipiano_left8_on:
					setItemResource(view, R.drawable.piano_minipiano_left8_off);
					m_svScroll.scrollBy(-(m_nWhiteKeyWidth * 8), 0);
					SetMiniPiano();
					break;
				case R.drawable.piano_minipiano_right1_on:
					setItemResource(view, R.drawable.piano_minipiano_right1_off);
					m_svScroll.scrollBy(m_nWhiteKeyWidth, 0);
					SetMiniPiano();
					break;
				case R.drawable.piano_minipiano_right8_on:
					setItemResource(view, R.drawable.piano_minipiano_right8_off);
					m_svScroll.scrollBy(m_nWhiteKeyWidth * 8, 0);
					SetMiniPiano();
					break;
				case R.drawable.piano_pause_on:
					setItemResource(view, R.drawable.piano_pause_off);
					setPlay();
					break;
				case R.drawable.piano_play_on:
					// During a lesson the play button asks first; the popup's OK ends the lesson
					// and calls setPlay.
					setItemResource(view, R.drawable.piano_play_off);
					if (isLearningMode)
						PauseLearningMenu(false);
					else
						setPlay();
					break;
				case R.drawable.piano_record_on:
					setItemResource(view, R.drawable.piano_record_off);
					setRecord();
					break;
				case R.drawable.piano_save_on:
					setItemResource(view, R.drawable.piano_save_off);
					setSave();
					break;
				} // end of switch(tagvalue)
				consumed = true;
				break;
				/* PRZECIAGANIE PRZYCISKU */
			case MotionEvent.ACTION_MOVE:
				switch (tagvalue) {
				case R.drawable.piano_minipiano:
					onTouchMiniPiano(event);
					break;
				} // end of switch(tagvalue)
				consumed = true;
				break;

			default:
				break;

			} // end of switch(action)
		} // end of if(obj!=null)

		return consumed;
	} // end of boolean onTouch()

	/**
	 * Asks whether to end the lesson. With secondMsg true it shows the load message, and OK then
	 * opens the track list; otherwise OK calls setPlay. Cancel only closes the popup and leaves
	 * the lesson running.
	 */
	private void PauseLearningMenu(boolean secondMsg) {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View pwLayout = layoutInflater.inflate(R.layout.pause_lessons, null);
		if (secondMsg) {
			TextView text = (TextView) pwLayout.findViewById(R.id.text);
			text.setText(getString(R.string.stoplearningmsg2));
		}
		// Closes any popup still open in the shared slot before replacing it.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		mPopupWindow = new PopupWindow(pwLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		pwLayout.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopLearning();
				if (secondMsg == true)
					setLoad();
				else
					setPlay();
				mPopupWindow.dismiss();
			}
		});
		pwLayout.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation((View) findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * Scrolls so the point touched on the mini-map sits at the screen centre. For example, a 3120
	 * px strip on a 540 px mini-map gives a scalar of about 5.78. A touch at x 270 maps to 1560,
	 * and the scroll becomes 1560 minus half the screen width.
	 */
	private void onTouchMiniPiano(MotionEvent e) {
		LockedScrollView scroll = (LockedScrollView)m_Layout.findViewById(R.id.piano_scroll);

		int width = (int) (screenWidth*0.45f);
		int totalx = (int)e.getX(e.getActionIndex());

		// Przelicz miniaturke na skale klawiatury
		int maxscroll = m_nWhiteKeyWidth*PIANOWHITEKEYSCOUNT;
		double pianoscalar = maxscroll*1.0/width;
		int positiontoset = (int)(totalx*pianoscalar);

		// Nastaw position
		int trimpos = positiontoset - (m_nDeviceWidth / 2) - scroll.getScrollX();
		scroll.scrollBy(trimpos, 0);
		SetMiniPiano();
	} // end of void onTouchMiniPiano()

	/**
	 * Receives touches that no view handled, which includes the keys, since they have no listener.
	 * Each pointer is matched to a key by LookForHit and uses its pointer id as its slot in
	 * m_nLastClicked.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		int pointer = event.getActionIndex();
		int pointx = (int) event.getX(pointer);
		int pointy = (int) event.getY(pointer);
		
		// Rebuilt here after onResumePiano clears it, so the rectangles reflect the laid-out
		// screen.
		if (m_KeysArea == null)
			CalculateTouchArea();
		
		switch (action) {
			// The first finger is stored in slot 0.
			case MotionEvent.ACTION_DOWN: {
				int buttonhit = LookForHit(pointx, pointy);
				if (buttonhit > -1) {
					onTouchButtonsDown(buttonhit, 0, event);
				}
			} break;
			
			// The last finger has lifted; outside a lesson, this overload also clears the other
			// held keys.
			case MotionEvent.ACTION_UP: {
				int buttonhit = LookForHit(pointx, pointy);
				if (buttonhit > -1)
					onTouchButtonsUp(buttonhit, event);
			} break;
			
			// Sliding is ignored during a lesson. When the first pointer is on a key, every
			// pointer slides its press to the key under it. When the first pointer is off all
			// keys, its key is released, along with the keys of other pointers that are also off
			// all keys.
			case MotionEvent.ACTION_MOVE: {
				if (!isLearningMode) {
					int buttonhit = LookForHit(pointx, pointy);
					if (buttonhit > -1)
					{
						onTouchButtonsMove(buttonhit, event.getPointerId(0), event);
						int pc = event.getPointerCount();
						if (pc > 1) {
							// The other pointers, at indexes 1 to pc-1; slots are pointer ids.
							for (int i = 2; i < pc + 1; i++) {
								// Pointer index i - 1 runs from 1 to pc - 1, covering the pointers
								// after the first, each in its own slot.
								int px = (int) event.getX(i - 1);
								int py = (int) event.getY(i - 1);
								int bhit = LookForHit(px, py);
								if (bhit > -1)
									onTouchButtonsMove(bhit, event.getPointerId(i - 1), event);
							}
						}
					}else
					{
						// The first pointer has left all keys, so its held key is released.
						SetClick(-1, event.getPointerId(0), false);
						Log.d("PlayPianoLessons", "Wywołanie SetClick unclick w 1");
						int pc = event.getPointerCount();
						if (pc > 1) {
							for (int i = 2; i < pc + 1; i++) {
								int px = (int) event.getX(i - 1);
								int py = (int) event.getY(i - 1);
								if (LookForHit(px, py) == -1)
								{
									SetClick(-1, event.getPointerId(i - 1), false);
									Log.d("PlayPianoLessons", "Wywołanie SetClick unclick w 2");
								}
								
							}
						}
					}
					
				}
			} break;
			
			// A further finger uses its pointer id as its slot, so ids up to 9 stay clear of
			// playback slots 10 to 14.
			case MotionEvent.ACTION_POINTER_DOWN: {
				int buttonhit = LookForHit(pointx, pointy);
				if (buttonhit > -1)
					onTouchButtonsDown(buttonhit, event.getPointerId(pointer), event);
			} break;
			
			case MotionEvent.ACTION_POINTER_UP: {
				int buttonhit = LookForHit(pointx, pointy);
				if (buttonhit > -1) {
					onTouchButtonsUp(buttonhit, event.getPointerId(pointer), event);
				}
			} break;
			
			// Cancel and other actions go to the default handler.
			default: return super.onTouchEvent(event);
		}
		return true;
	} // end of boolean onTouchEvent()

	/**
	 * Outside a lesson, a key is pressed only if its tag_id tag shows it off, so a key already
	 * held by another finger or by playback is not pressed again. In a lesson every press goes to
	 * SetClickLesson for checking.
	 */
	private void onTouchButtonsDown(int btn, int pointer, MotionEvent e) {
	/* WCISNIECIE KLAWISZA */
		if (isLearningMode || (btn<PIANOWHITEKEYSCOUNT ? (((Integer) m_Buttons[btn].getTag(R.string.tag_id)==R.drawable.piano_button_off) ? true : false):(((Integer) m_SmallButtons[btn-PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)==R.drawable.piano_smallbutton_off) ? true : false))){
			if (isLearningMode == false){
				SetClick(btn, pointer, true);
				Log.d("PlayPianoLessons", "Wywołanie setClick w 3");
			}
			else{
				SetClickLesson(btn, pointer, true);
				Log.d("PlayPianoLessons", "Wywołanie SetClickLesson click w 4");
			}
		}
	} // end of onTouchButtonsDown

	// Obsluga odpuszczen klawiatury
	private void onTouchButtonsUp(int btn, MotionEvent e) {
		// Runs when the last finger lifts. Outside a lesson, all held keys are queued for release
		// and slot 0 is released at once. Wrong-key marks are cleared in both modes.
		if (isLearningMode == false){
			UnclickAll();
			onTouchButtonsUp(btn, 0, e);
			for(int w=m_lastClickedWrong.size()-1; w>=0; w--)
				{
					int bt = m_lastClickedWrong.get(w).intValue();
					if(bt<PIANOWHITEKEYSCOUNT){				
						m_Buttons[bt].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
						m_Buttons[bt].setTag(R.string.tag_id, R.drawable.piano_button_off);
					}else{
						m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
						m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
					}
					m_lastClickedWrong.remove(w);
					Log.d("PlayPianoLessons", "Usunięto: " + w);
				}
			}
		else{
			// In a lesson the release goes to SetClickLesson in slot 0 for scoring.
			onTouchButtonsUp(btn, 0, e);
			for(int w=m_lastClickedWrong.size()-1; w>=0; w--)
			{
				int bt = m_lastClickedWrong.get(w).intValue();
				if(bt<PIANOWHITEKEYSCOUNT){				
					m_Buttons[bt].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
					m_Buttons[bt].setTag(R.string.tag_id, R.drawable.piano_button_off);
				}else{
					m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
					m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
				}
				m_lastClickedWrong.remove(w);
				Log.d("PlayPianoLessons", "Usunięto: " + w);
			}		
		}
	} // end of onTouchButtonsUp()

	// Obsluga odpuszczen klawiatury
	private void onTouchButtonsUp(int btn, int pointer, MotionEvent e) {
		Log.d("PlayPianoLessons", "isLearning?: " + isLearningMode + " btn= " + btn);
		// Outside a lesson a release is ignored when the slot holds no key; in a lesson every
		// release is checked, because SetClickLesson scores it.
		if (isLearningMode || m_nLastClicked[pointer] != -1){
			if(btn<PIANOWHITEKEYSCOUNT)
				if (isLearningMode == false){
					SetClick(btn, pointer, false);
					Log.d("PlayPianoLessons", "Wywołanie SetClick unclick w 5");
				}
				else{
					SetClickLesson(btn, pointer, false);
					Log.d("PlayPianoLessons", "Wywołanie SetClickLessons unclick w 6");
				}
			else
				if (isLearningMode == false){
					SetClick(btn, pointer, false);
					Log.d("PlayPianoLessons", "Wywołanie setClick unclick w 7");
				
				}
				else{
					SetClickLesson(btn, pointer, false);
					Log.d("PlayPianoLessons", "Wywołanie SetClickLess unclick w 8");
				}
		}
	} // end of boolean onTouchButtonsUp()

	// Obsluga przesylania dotyku miedzy klawiszami
	private void onTouchButtonsMove(int btn, int pointer, MotionEvent e) {
		// Slides a held press to a new key only outside a lesson, and only when that key is off.
		// While the finger stays on its key, the key's tag is on and nothing repeats, so the note
		// sounds once each time the finger enters a key. The pointer's old key is released through
		// its slot before the new one is pressed.
		if(isLearningMode == false && ((btn<PIANOWHITEKEYSCOUNT) ? (((Integer) m_Buttons[btn].getTag(R.string.tag_id)==R.drawable.piano_button_off) ? true : false):(((Integer) m_SmallButtons[btn-PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)==R.drawable.piano_smallbutton_off) ? true : false))){
			
			if (isLearningMode == false){
				SetClick(-1, pointer, false);
				Log.d("PlayPianoLessons", "Wywołanie setClick unclick w 9");
			}
			else{
				SetClickLesson(-1, pointer, false);
				Log.d("PlayPianoLessons", "Wywołanie SetClickLesson unclick w 10");
			}
			
			if (isLearningMode == false){
				SetClick(btn, pointer, true);
				Log.d("PlayPianoLessons", "Wywołanie SetClick click w 11");
			}
			else{
				SetClickLesson(btn, pointer, true);
				Log.d("PlayPianoLessons", "Wywołanie setClickLesson click w 12");
			}
		}
	} // end of onTouchButtonsMove()

	// Odgrywa wybrany dzwiek, a podczas nagrywania zapisuje go
	private void playSound(int soundID) {
		// While recording, appends the key with its time since recording began, so a recorded
		// track's ids are the same sound ids. Any failure in the player is printed and ignored, so
		// input continues.
		if (m_nCurrentState == RECORDING) {
			RecordItem recordObject = new RecordItem(soundID, SystemClock.elapsedRealtime() - m_lRecStartTime);
			m_vectRecords.add(recordObject);
		}

		/* Nowa obsluga SoundPool */
		try {
			snd.playSound(m_Context, soundID);

		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end of playSound()

	/**
	 * While recording, records the key as playSound does, then asks the player for a muted play
	 * and ignores its result.
	 */
	private void playMutedSound(int soundID) {
		if (m_nCurrentState == RECORDING) {
			RecordItem recordObject = new RecordItem(soundID, SystemClock.elapsedRealtime() - m_lRecStartTime);
			m_vectRecords.add(recordObject);
		}

		/* Nowa obsluga SoundPool */
		if (!snd.playMutedSound(m_Context, soundID)) {

		}

	}

	/**************************************************************************************************
	 * AKCJE
	 *************************************************************************************************/

	private void setBanner() {
		// Starts or ends a lesson from the banner. A lesson starts from IDLE with a track at
		// position 0, or from PLAYING after playback stops. Starting shows the note labels, starts
		// the timer, lights the first key, swaps the banner to its pause image and begins a new
		// score. During a lesson, the same call ends it and restores the labels to the option's
		// setting.
		ImageView banner = (ImageView) findViewById(R.id.piano_banner);
		if (isLearningMode == false) {
			switch (m_nCurrentState) {
			// Jesli stoimy i jest jakis utwor to zacznij nauke
			case IDLE:
				// With no track, it asks for one and flashes tut1 for a second.
				if (m_vectRecords == null)
				{
					Toast.makeText(m_Context, R.string.mustload, Toast.LENGTH_LONG).show();
					ImageView view = (ImageView) findViewById(R.id.piano_load);
					if(tut1 != null) tut1.setVisibility(ImageView.VISIBLE);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if(tut1 != null) tut1.setVisibility(ImageView.INVISIBLE);
						}
					}, 1000);
				}
				else {
					if (m_nCurrentPlayPos == 0) {
						stopPlay();
						// A lesson marks the state PLAYING, but no playback tick is posted, so
						// startPlaying does not run.
						m_nCurrentState = PLAYING;
						SetKeySubtitles(true);
						Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
						if (timer != null) {
							timer.setBase(SystemClock.elapsedRealtime());
							timer.setVisibility(View.VISIBLE);
							timer.start();
						}

						isLearningMode = true;
						setCheckedButton();
						setItemResource(banner, R.drawable.bannerpause_off);
						// Create an EasyTracker instance which we use to send
						// hits.
						EasyTracker easyTracker = EasyTracker.getInstance(this);

						// Log event that happened on this screen.
						easyTracker.send(MapBuilder
								.createEvent("Learn", "Start Lekcji", "Kliknieto dialog", null).build());

						// Each lesson starts a fresh score named after the track, and the lesson
						// is timed from here.
						wynik = new Scoring(m_sTrackName);
						learnStartTime = SystemClock.elapsedRealtime();

					}
				}
				break;

			// Podczas nagrywania nauka niedostepna
			case RECORDING:
				Toast.makeText(this, getString(R.string.msg_cannotduringrecord), Toast.LENGTH_LONG).show();
				break;

			// Jesli gramy to zatrzymaj i zacznij nauke
			case PLAYING:
				// stopPlay sets the position back to 0, so the lesson starts at the first event.
				stopPlay();

				SetKeySubtitles(true);
				Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
				if (timer != null) {
					timer.setBase(SystemClock.elapsedRealtime());
					timer.setVisibility(View.VISIBLE);
					timer.start();
				}
				isLearningMode = true;
				setCheckedButton();
				setItemResource(banner, R.drawable.bannerpause_off);
				// Create an EasyTracker instance which we use to send hits.
				EasyTracker easyTracker = EasyTracker.getInstance(this);

				// Log event that happened on this screen.
				easyTracker
						.send(MapBuilder.createEvent("Learn", "Start Lekcji", "Kliknieto Start Lekcji", null).build());

				wynik = new Scoring(m_sTrackName);
				learnStartTime = SystemClock.elapsedRealtime();
			} // end of switch
		} else {
			// Ending a lesson here also stops and hides the timer, which stopLearning leaves as it
			// is.
			setItemResource(banner, R.drawable.banner_off);
			m_nCurrentState = IDLE;
			m_lCurrentPlayTime = 0;
			m_nCurrentPlayPos = 0;
			isLearningMode = false;

			SetKeySubtitles(Options.bOptionsSubtitles);
			Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
			if (timer != null) {
				timer.setVisibility(View.INVISIBLE);
				timer.stop();
			}
			UnclickAll();
		}
	}

	/**
	 * Lights the key of the event at m_nCurrentPlayPos with its on image and tag, then scrolls it
	 * into view a moment later. Out-of-range positions and the end event with id -1 do nothing.
	 */
	public void setCheckedButton() {
		if (m_nCurrentPlayPos >= 0 && m_nCurrentPlayPos < m_vectRecords.size()) {
			int button = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
			if (button >= 0) {
				if (button < PIANOWHITEKEYSCOUNT) {
					m_Buttons[button].setImageBitmap(m_scaledButtons[SCALED_BUTTON_ON]);
					m_Buttons[button].setTag(R.string.tag_id, R.drawable.piano_button_on);
				} else {
					m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_ON]);
					m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_on);
				}
				Handler h2 = new Handler();
				m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
				h2.postDelayed(changePianoPos, 1);
			}
		}
	}

	/**
	 * Ends a lesson: the state goes to IDLE, the position to 0, the labels back to the option's
	 * setting, and every lit key is cleared. It leaves the timer as it is. IncomingCallListener
	 * also calls it.
	 */
	public void stopLearning() {
		ImageView banner = (ImageView) findViewById(R.id.piano_banner);
		setItemResource(banner, R.drawable.banner_off);
		m_nCurrentState = IDLE;
		m_lCurrentPlayTime = 0;
		m_nCurrentPlayPos = 0;
		isLearningMode = false;
		SetKeySubtitles(Options.bOptionsSubtitles);
		UnclickAll();

	}

	// Odgrywa nagrany utwor
	private void setPlay() {
		// During a lesson the pause popup is shown first, and the switch below still runs with the
		// current state.
		if (isLearningMode) {
			PauseLearningMenu(false);
		}
		switch (m_nCurrentState) {
		// Jesli stoimy jest jakis utwor to graj
		case IDLE:
			// With no track, the track list activity opens instead.
			if (m_vectRecords == null) {
				startActivity(new Intent(this, LoadTrack.class));
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				if (m_nCurrentPlayPos == 0) {
					stopPlay();
					m_nCurrentState = PLAYING;

					// Shows every white key during playback when the full keyboard option is on.
					TurnFullKeyboard(true);

					((ImageView) m_DeskItems[1]).setImageResource(R.drawable.piano_pause_off);
					// The play button turns into pause, and its new tag makes the next tap call
					// setPlay to stop.
					m_DeskItems[1].setTag(R.string.tag_id, R.drawable.piano_pause_off);

					Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
					if (timer != null) {
						timer.setBase(SystemClock.elapsedRealtime());
						timer.setVisibility(View.VISIBLE);
						timer.start();
					}

					// The first event waits its own time from the start of recording, so playback
					// keeps the initial pause.
					playHandler.postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time);

					// Zmiana pozycji miniatury piano
					Handler h2 = new Handler();
					m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
					h2.postDelayed(changePianoPos, 1);
				}
			}
			break;

		// Podczas nagrywania odtwarzanie niedostepne
		case RECORDING:
			Toast.makeText(this, getString(R.string.msg_cannotduringrecord), Toast.LENGTH_LONG).show();
			break;

		// Jesli gramy to zatrzymaj
		case PLAYING:
			stopPlay();
			break;
		} // end of switch
	} // end of setPlay()

	/**
	 * Toggles recording, and is blocked during a lesson. From IDLE it clears the name, starts an
	 * empty track and the timer from the same start time, and begins blinking. From RECORDING it
	 * stops. From PLAYING it stops playback and calls itself again, and that call sees IDLE and
	 * starts recording.
	 */
	private void setRecord() {
		if (isLearningMode) {
			Toast.makeText(m_Context, R.string.recordunavailable, Toast.LENGTH_SHORT).show();
		} else {
			switch (m_nCurrentState) {
			// Jesli stoimy to zacznij nagrywac
			case IDLE:
				// Start nagrywania
				m_nCurrentState = RECORDING;
				// Wyzeruj pole trackname
				m_sTrackName = "";
				TextView trackname = (TextView) m_Layout.findViewById(R.id.piano_trackname);
				if (trackname != null) {
					trackname.setText(m_sTrackName);
					trackname.invalidate();
				}

				// A new recording replaces any loaded track.
				m_vectRecords = new Vector<RecordItem>();
				m_lRecStartTime = SystemClock.elapsedRealtime();
				Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
				if (timer != null) {
					timer.setVisibility(View.VISIBLE);
					// The timer base equals the recording start, so the timer shows the same
					// elapsed time as the event stamps.
					timer.setBase(m_lRecStartTime);
					timer.start();
				}

				Handler h = new Handler();
				h.postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
				break;

			// Jesli nagrywamy to zakoncz nagrywanie
			case RECORDING:
				stopRecord();
				if (m_sTrackName.length() > 0) {
					Toast.makeText(this, getString(R.string.tracksaved), Toast.LENGTH_SHORT).show();
				}
				break;

			// Jesli gramy to zatrzymaj
			case PLAYING:
				stopPlay();
				setRecord();
				break;
			} // end of switch
		}
	} // end of setRecord()

	// Pokazuje dialog do zapisu melodii
	private void setSave() {
		// Opens the save dialog once the state is idle. Recording or playback is stopped first and
		// the call repeats; the repeat ends because both stops set IDLE. With no track it only
		// shows a message.
		if (isLearningMode) {
			Toast.makeText(m_Context, R.string.saveunavailable, Toast.LENGTH_SHORT).show();
		} else {
			switch (m_nCurrentState) {
			// Jesli stoimy i jest jakis utwor to zapisz
			case IDLE:
				if (m_vectRecords == null) {
					Toast.makeText(this, getString(R.string.notrackloaded), Toast.LENGTH_LONG).show();
				} else{
					SaveDialog();
				}
				break;

			// Jesli nagrywamy to zakoncz nagrywanie
			case RECORDING:
				stopRecord();
				setSave();
				break;

			// Jesli gramy to zatrzymaj
			case PLAYING:
				stopPlay();
				setSave();
				break;
			} // end of switch
		}
	} // end of setSave

	// Pokazuje dialog do zaladowania melodii
	private void setLoad() {
		// Ends any lesson, then stops recording or playback in the same repeat-once way as setSave
		// before opening the track list.
		if (isLearningMode)
			stopLearning();
		switch (m_nCurrentState) {
		// Jesli stoimy to otworz liste utworow
		case IDLE:
			startActivity(new Intent(this, LoadTrack.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder.createEvent("Load", "Open sounds","Kliknieto open sounds", null).build());
			
			break;

		// Jesli nagrywamy to zakoncz nagrywanie
		case RECORDING:
			stopRecord();
			setLoad();
			break;

		// Jesli gramy to zatrzymaj
		case PLAYING:
			stopPlay();
			setLoad();
			break;
		} // end of switch
	} // end of setLoad

	/* FUNKCJE POMOCNICZE */

	// Zatrzymuje odgrywanie utworu jesli to mozliwe
	private void stopPlay() {

		// Cancels the pending playback tick, so a later start does not join an older chain.
		// Mini-map and key-release callbacks already posted still run.
		playHandler.removeCallbacks(startPlaying);
		m_lCurrentPlayTime = 0;
		m_nCurrentPlayPos = 0;
		// wyzeruj stoper
		Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
		if (timer != null) {
			timer.stop();
			timer.setBase(SystemClock.elapsedRealtime());
			timer.setVisibility(View.INVISIBLE);

		}
		// Only a stop during playback turns the pause button back into play.
		if (m_nCurrentState == PLAYING) // przywroc przycisk play
			setItemResource(m_DeskItems[1], R.drawable.piano_play_off);

		// przywracanie zmiany klawiatury
		TurnFullKeyboard(false);
		m_nCurrentState = IDLE;
	} // end of stopPlay()

	// Zatrzymuje nagrywanie utworu jesli to mozliwe
	private void stopRecord() {
		// Nagraj pusty event
		RecordItem recordObject = new RecordItem(-1, SystemClock.elapsedRealtime() - m_lRecStartTime);
		// The end event has id -1 and the stop time. Playback skips it as a key, its time gives
		// the duration, and lessons use it as the track's length and last position.
		m_vectRecords.add(recordObject);

		// Oblicz czas trwania wycinka i dodaj do trackname
		long seconds = recordObject.time / 1000;
		// Splits milliseconds into mm:ss: 75300 ms is 75 s, giving 01:15. Minutes are not capped
		// at 59, so 125 minutes prints as 125.
		long minutes = seconds / 60;
		seconds = seconds % 60;
		String sMinutes = "";
		if (minutes < 10)
			sMinutes = "0" + String.valueOf(minutes);
		else
			sMinutes = String.valueOf(minutes);
		m_sTrackDuration = sMinutes + ":" + (seconds < 10 ? ("0" + String.valueOf(seconds)) : String.valueOf(seconds));
		if (m_vectRecords.size() > 0) {
			// Ustaw domyslny trackname utworu
			m_sTrackName = getString(R.string.newtrack) + " (" + m_sTrackDuration + ")";

			// Ustaw trackname utworu
			TextView trackname = (TextView) m_Layout.findViewById(R.id.piano_trackname);
			if (trackname != null) {
				trackname.setText(m_sTrackName);
				trackname.setVisibility(View.VISIBLE);
			}

		}
		// Zatrzymaj stoper
		Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
		if (timer != null) {
			timer.setVisibility(View.INVISIBLE);
			timer.stop();
		}

		// Ukryj tick recordera
		View recorder = m_Layout.findViewById(R.id.piano_recorder);
		if (recorder != null)
			recorder.setVisibility(View.GONE);

		// Stan stop
		m_nCurrentState = IDLE;

		m_lCurrentPlayTime = 0;
		m_nCurrentPlayPos = 0;
	} // end of stopRecord()

	/**
	 * Asks for a track name, prefilled with the current time, and saves the events. After a
	 * successful save the loaded track is cleared, so m_vectRecords becomes null and play or learn
	 * will ask for a track again.
	 */
	private void SaveDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View pwLayout = layoutInflater.inflate(R.layout.save, null);

		final EditText saveInput = (EditText) pwLayout.findViewById(R.id.track_name_edit_text);
		saveInput.setText(GetCurrentTime());

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		// Focus in touch mode is enabled on the first touch, and returning false lets the field
		// still handle that touch.
		saveInput.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				saveInput.setFocusableInTouchMode(true);
				return false;
			}
		});

		mPopupWindow = new PopupWindow(pwLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		pwLayout.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Pobierz track name
				m_sTrackName = saveInput.getText().toString();
				// Newlines are removed from the name before saving.
				m_sTrackName = m_sTrackName.replaceAll("\\n", "");

				// Zapisz utwor do pliku
				TracksTools tt = new TracksTools(m_Context);
				// The track is written with its duration through TracksTools, and the boolean
				// result picks the message.
				boolean result = tt.SaveTrackToFile(m_sTrackName, m_sTrackDuration, m_vectRecords);
				String message;
				if (result == true)
					message = getString(R.string.msg_successsave);
				else
					message = getString(R.string.msg_errorsave);
				Toast.makeText(m_Context, message, Toast.LENGTH_SHORT).show();

				// Wyzeruj dane
				if (result == true) {
					m_sTrackName = "";
					m_vectRecords = null;
					TextView trackname = (TextView) m_Layout.findViewById(R.id.piano_trackname);
					if (trackname != null) {
						trackname.setText("");
						trackname.invalidate();
					}
				}
				// Playback state is reset after either outcome.
				stopPlay();
				
				EasyTracker easyTracker = EasyTracker.getInstance(Piano.this);
				easyTracker.send(MapBuilder.createEvent("Save",  "Kliknieto Save",  "Zapisuje utwor",  null).build());
				mPopupWindow.dismiss();
			}
		});

		pwLayout.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation((View) findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
	} // end of SaveDialog()

	/**
	 * Switches the strip between all white keys and the user's key count, but only when
	 * Options.bShowFullKeyboard is set. Each branch checks the current count first, so repeated
	 * calls with the same state do nothing.
	 */
	private void TurnFullKeyboard(boolean state) {
		if (Options.bShowFullKeyboard) {
			if (m_nVisibleKeysCount != PIANOWHITEKEYSCOUNT && state) {
				// Saves the scroll and the key count, to be restored when playback stops.
				m_nPianoPosition = m_svScroll.getScrollX();
				m_nVisibleKeysCountOld = m_nVisibleKeysCount;
				// step 2 - turn subtitles off
				if (Options.bOptionsSubtitles)
					SetKeySubtitles(false);
				// step1 - set keys position to first key
				m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);

				// step3 - change buttons scalar
				SetScaledBitmaps(PIANOWHITEKEYSCOUNT);

				// step4 - change keys position and sizes
				SetNewPianoSize();
				SetMiniPiano();
			} else if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT && state == false) {

				if (Options.bOptionsSubtitles)
					SetKeySubtitles(true);

				// Restores the saved key count first. The saved scroll is then restored in a post
				// after relayout, since the key widths change first.
				SetScaledBitmaps(m_nVisibleKeysCountOld);
				SetNewPianoSize();
				m_svScroll.post(new Runnable() {
					public void run() {
						m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
						m_svScroll.scrollBy(m_nPianoPosition, 0);
						SetMiniPiano();
					}
				});
			}
		}
	} // end of TurnFullKeyboard()
		
	/**
	 * Shows or hides every key's label pair; INVISIBLE keeps their space, so the keys do not
	 * shift. Octave 0 has labels only for A and H, octaves 1 to 7 for C to H, and octave 8 only
	 * for C.
	 */
	private void SetKeySubtitles(boolean state) {
		
		int visible;
		
		if (state) visible = View.VISIBLE;
		else	   visible = View.INVISIBLE;

		final int[] Octave0items = {R.id.piano_buttonA_sub, R.id.piano_buttonH_sub, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
		final int[] OctavesItems = { R.id.piano_buttonC_sub, R.id.piano_buttonD_sub, R.id.piano_buttonE_sub,
										R.id.piano_buttonF_sub, R.id.piano_buttonG_sub, R.id.piano_buttonA_sub,
										R.id.piano_buttonH_sub , R.id.piano_buttonC_text, R.id.piano_buttonD_text,
										R.id.piano_buttonE_text, R.id.piano_buttonF_text, R.id.piano_buttonG_text,
										R.id.piano_buttonA_text, R.id.piano_buttonH_text };

    	for(int item : Octave0items)
    		m_Octaves[0].findViewById(item).setVisibility(visible);

		for(int i=1;i<8; i++)
	    	for(int item : OctavesItems)
	    		m_Octaves[i].findViewById(item).setVisibility(visible);

		final int[] Octave8items = {R.id.piano_buttonC_sub, R.id.piano_buttonC_text};
		for (int item : Octave8items)
			m_Octaves[8].findViewById(item).setVisibility(visible);
	}

	/**
	 * Reads the screen size and the unscaled image sizes of the first white and black keys, and
	 * stores their ratios for scaling. It then decodes any of the six source images not yet
	 * loaded. Each decode loop retries until an image appears or its counter passes 10, then gives
	 * up and leaves that field null.
	 */
	private void GetBitmapsSize() {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		m_nDeviceHeight = displaymetrics.heightPixels;
		m_nDeviceWidth = displaymetrics.widthPixels;

		Bitmap whiteKeyBitmap = ((BitmapDrawable) m_Buttons[0].getDrawable()).getBitmap();
		
		whiteKeyHeight = whiteKeyBitmap.getHeight();
		whiteKeyWidth = whiteKeyBitmap.getWidth();
		
		Bitmap blackKeyBitmap = ((BitmapDrawable) m_SmallButtons[0].getDrawable()).getBitmap();
		blackKeyHeight = blackKeyBitmap.getHeight();
		blackKeyWidth = blackKeyBitmap.getWidth();

		// Example ratios: a 100×400 white image and a 60×250 black image give keysWidthScalar
		// 1.67, whiteKeysHeightScalar 4.0 and blackKeysHeightScalar 4.17.
		keysWidthScalar = whiteKeyWidth * 1.0 / blackKeyWidth;
		whiteKeysHeightScalar = whiteKeyHeight * 1.0 / whiteKeyWidth;
		blackKeysHeightScalar = blackKeyHeight * 1.0 / blackKeyWidth;
		int i =0;
		while(bitmapButtonOff == null) {
			bitmapButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_off);
			i++;
			if(i > 10) {
				i = 0;
				break;
			}
		}
		while(bitmapButtonOn == null) {
			bitmapButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_on);
			i++;
			if(i > 10) {
				i = 0;
				break;
			}
		}
		while(bitmapButtonWrong == null) {
			bitmapButtonWrong = BitmapFactory.decodeResource(getResources(), R.drawable.piano_button_wrong);
			i++;
			if(i > 10) {
				i = 0;
				break;
			}
		}
		while(bitmapSmallButtonWrong == null) {
			bitmapSmallButtonWrong = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_wrong);
			i++;
			if(i > 10) {
				i = 0;
				break;
			}
		}
		while(bitmapSmallButtonOff == null) {
			bitmapSmallButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_off);
			i++;
			if(i > 10) {
				i = 0;
				break;
			}
		}
		while(bitmapSmallButtonOn == null) {
			bitmapSmallButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.piano_smallbutton_on);
			i++;
			if(i > 10) {
				break;
			}
		}

		// How many unscaled white keys fit across the screen; for example, 1280 / 100 = 12.
		nMaxKeysPerScreen = m_nDeviceWidth / whiteKeyWidth;
	} // end of void GetBitmapsSize()

	/**
	 * Scales the key images so that sizeofwhitekey white keys fill the screen width, and stores
	 * that width and count for the scroll and mini-map maths.
	 */
	private void SetScaledBitmaps(int sizeofwhitekey) {

		// For example, 1280 px over 12 keys gives 106 px white keys, and with keysWidthScalar
		// 1.67, 63 px black keys.
		int destWhiteKeyWidth = m_nDeviceWidth / sizeofwhitekey;
		int destBlackKeyWidth = (int) (destWhiteKeyWidth / keysWidthScalar);
		int destWhiteKeyHeight, destBlackKeyHeight;

		// When more keys are shown than fit unscaled, the heights shrink with the widths to keep
		// the images' proportions; otherwise the original heights stay and only the widths change.
		if (sizeofwhitekey > nMaxKeysPerScreen) {
			destWhiteKeyHeight = (int) (destWhiteKeyWidth * whiteKeysHeightScalar);
			destBlackKeyHeight = (int) (destBlackKeyWidth * blackKeysHeightScalar);
		} else {
			destWhiteKeyHeight = whiteKeyHeight;
			destBlackKeyHeight = blackKeyHeight;
		}

		Bitmap b = null;
		// Slot layout: 0 white off, 1 white on, 2 black off, 3 black on, 4 white wrong, 5 black
		// wrong, named by PianoConst's SCALED_* values.
		m_scaledButtons = new Bitmap[6];
		int i = 0;
		// Each scaling is retried until it returns an image or the counter passes 10.
		while(b == null)
		{
				b = Bitmap.createScaledBitmap(bitmapButtonOff, destWhiteKeyWidth, destWhiteKeyHeight, false);
				if(b == null && ++i > 10)
					{
						i = 0;
						break;
					}
		}
		m_scaledButtons[SCALED_BUTTON_OFF] = b;
		b = null;
		while(b == null)
		{
				b = Bitmap.createScaledBitmap(bitmapButtonOn, destWhiteKeyWidth, destWhiteKeyHeight, false);
				if(b == null && ++i > 10)
					{
						i = 0;
						break;
					}
		}
		m_scaledButtons[SCALED_BUTTON_ON] = b;
		
		b = null;
		while(b == null)
		{
				b = Bitmap.createScaledBitmap(bitmapButtonWrong, destWhiteKeyWidth, destWhiteKeyHeight, false);
				if(b == null && ++i > 10)
					{
						i = 0;
						break;
					}
		}
		m_scaledButtons[SCALED_BUTTON_WRONG] = b;
		
		
		b = null;
		while(b == null)
		{
				// Black key images are scaled with filtering on, white ones with it off.
				b = Bitmap.createScaledBitmap(bitmapSmallButtonWrong, destBlackKeyWidth, destBlackKeyHeight, true);
				if(b == null && ++i > 10)
					{
						i = 0;
						break;
					}
		}
		m_scaledButtons[SCALED_SMALLBUTTON_WRONG] = b;
		
		b = null;
		while(b == null)
		{
				b = Bitmap.createScaledBitmap(bitmapSmallButtonOff, destBlackKeyWidth, destBlackKeyHeight, true);
				if(b == null && ++i > 10)
					{
						i = 0;
						break;
					}
		}
		m_scaledButtons[SCALED_SMALLBUTTON_OFF] = b;
		
		b = null;
		while(b == null)
		{
				b = Bitmap.createScaledBitmap(bitmapSmallButtonOn, destBlackKeyWidth, destBlackKeyHeight, true);
				if(b == null && ++i > 10)
					{
						break;
					}
		}
		m_scaledButtons[SCALED_SMALLBUTTON_ON] = b;

		m_nWhiteKeyWidth = destWhiteKeyWidth;
		m_nVisibleKeysCount = sizeofwhitekey;
	} // end of SetScaledBitmaps()

	// Zmienia rozmiar klawiatury i wyrownuje buttony
	private void SetNewPianoSize() {

		// Applies the current off images to all keys and sizes each white key's layout width to
		// its image, so the octave layouts shrink or grow with the keys. Black keys only get new
		// images.
		int whitewidth, blackwidth;
		whitewidth = m_scaledButtons[SCALED_BUTTON_OFF].getWidth();
		blackwidth = m_scaledButtons[SCALED_SMALLBUTTON_OFF].getWidth();
		int i = whitewidth - (blackwidth / 2);

		for (int j = 0; j < PIANOWHITEKEYSCOUNT; j++) {
			m_Buttons[j].setAdjustViewBounds(false);
			m_Buttons[j].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_Buttons[j].getLayoutParams();
			lp.width = ((BitmapDrawable) m_Buttons[j].getDrawable()).getBitmap().getWidth();
			m_Buttons[j].setLayoutParams(lp);
		}
		for (int j = 0; j < PIANOBLACKKEYSCOUNT; j++) {
			m_SmallButtons[j].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
		}
	} // end of SetNewPianoSize()

	// Pobiera pozycje scrolla piano i ogodnie w zalznosci od tego wypelnia
	// miniaturke
	private void SetMiniPiano() {
		// Sizes the two shadows that cover the mini-map outside the visible part of the keyboard.
		// It then recomputes the touch rectangles, since scrolling moved the keys.
		ImageView  v = (ImageView) m_Layout.findViewById(R.id.piano_minipiano);
		int minipianox = v.getWidth();
		int minipianoy = v.getHeight();
		
		int maxscroll = m_nWhiteKeyWidth*PIANOWHITEKEYSCOUNT;
		// Keyboard pixels per mini-map pixel; for example, a 3120 px strip on a 540 px mini-map
		// gives about 5.78.
		double scrollScalar = maxscroll*1.0/minipianox;

		// shadow left
		ImageView shadowLeft = (ImageView) m_Layout.findViewById(R.id.piano_minipiano_shadow_left);
		RelativeLayout.LayoutParams leftLP = (RelativeLayout.LayoutParams) shadowLeft.getLayoutParams();
		leftLP.height = minipianoy;
		// With every key shown no part is hidden, so both shadows get width 0.
		if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT) leftLP.width = 0;
		else leftLP.width = (int) (m_svScroll.getScrollX() / scrollScalar);
		shadowLeft.setLayoutParams(leftLP);

		// shadow right
		ImageView shadowRight = (ImageView) m_Layout.findViewById(R.id.piano_minipiano_shadow_right);
		RelativeLayout.LayoutParams rightLP = (RelativeLayout.LayoutParams) shadowRight.getLayoutParams();
		rightLP.height = minipianoy;
		// Continuing the example, scroll 1040 on an 800 px screen gives a left shadow of about 180
		// px and a right one of 540 - 318 = 222 px.
		if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT) rightLP.width = 0;
		else rightLP.width = minipianox-(int) ((m_svScroll.getScrollX() + m_nDeviceWidth) / scrollScalar);
		shadowRight.setLayoutParams(rightLP);

		CalculateTouchArea();
	} // end of void SetMiniPiano()

	
	/**
	 * Builds a default name as dd-MM-yyyy HH:mm with zero-padded fields. Calendar.MONTH is
	 * zero-based, hence the +1. Calendar.HOUR_OF_DAY is the 24-hour field. For example, day 5 of
	 * month 3 at 14:07 gives "05-03-<year> 14:07".
	 */
	private String GetCurrentTime() {
		Calendar cal = Calendar.getInstance();
		String defaultName = "";
		if (cal.get(Calendar.DATE) < 10)
			defaultName += "0" + Integer.toString(cal.get(Calendar.DATE));
		else
			defaultName += Integer.toString(cal.get(Calendar.DATE));
		defaultName += "-";
		if (cal.get(Calendar.MONTH) + 1 < 10)
			defaultName += "0" + Integer.toString(cal.get(Calendar.MONTH) + 1);
		else
			defaultName += Integer.toString(cal.get(Calendar.MONTH) + 1);
		defaultName += "-";
		defaultName += Integer.toString(cal.get(Calendar.YEAR));
		defaultName += " ";
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			defaultName += "0" + Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		else
			defaultName += Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
		defaultName += ":";
		if (cal.get(Calendar.MINUTE) < 10)
			defaultName += "0" + Integer.toString(cal.get(Calendar.MINUTE));
		else
			defaultName += Integer.toString(cal.get(Calendar.MINUTE));
		return defaultName;
	} 

	// Zaladowuje utwor z pliku
	private void setTrack() {
		// Clears the flag first, so a later resume does not load the track again. The name is
		// cleared before loading, so after a failure it stays empty while any earlier track data
		// remains.
		LoadTrack.bFileLoading = false;
		// Pobierz utwor z dysku
		m_sTrackName = "";
		TracksTools tt = new TracksTools(this);
		boolean result = tt.LoadTrack();
		if (result == true) {
			m_sTrackName = tt.g_loadedTrackName;
			m_vectRecords = tt.g_loadedTrackData;
			m_sTrackDuration = tt.g_loadedTrackDuration;
			// Ustaw trackname
			String texttoset = tt.g_loadedTrackName;
			if (m_sTrackDuration != null)
				texttoset += " (" + m_sTrackDuration + ")";
			TextView trackname = (TextView) m_Layout.findViewById(R.id.piano_trackname);
			if (trackname != null) {
				trackname.setText(texttoset);
			}
			// A loaded track starts playing at once.
			setPlay();
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder.createEvent("Load", "Wczytano utwór", m_sTrackName,null).build());
			
        }
		else {
			Toast.makeText(m_Context, getString(R.string.msg_errorload), Toast.LENGTH_SHORT).show();
		}
	} // end of setTrack()

	// Ustawia obrazek widoku i zapisuje jego id w tagu
	private void setItemResource(View v, int res) {
		((ImageView) v).setImageResource(res);
		// Keeps the tag in step with the image, since onTouch reads the tag as the control's
		// state.
		v.setTag(R.string.tag_id, res);
	} // end of void setItemResource()

	// // DOTYK

	// Tworzy sobie liste dla wszystkich klawiszy calkowicie z gory zakladajac
	// ze nie beda zmieniane
	private void CalculateTouchArea() {
		// Stores one rectangle per key number, taken from the key's location on screen. A key
		// counts as visible unless it has no size yet or both its top-left and bottom-right
		// corners lie off screen. For example, a key starting at x = -50 with width 100 is kept,
		// because its right edge at 50 is on screen.
		m_KeysArea = new Rect[88];
		m_KeysVisible = new boolean[88];
		Rect screen = new Rect(0, 0, m_nDeviceWidth, m_nDeviceHeight);
		for (int i = 0; i < PIANOWHITEKEYSCOUNT; i++) {

			int loc[] = new int[2];
			m_Buttons[i].getLocationOnScreen(loc);
			int width = m_Buttons[i].getWidth();
			int height = m_Buttons[i].getHeight();
			if ((width == 0 && height == 0) || (!screen.contains(loc[0], loc[1]) && !screen.contains(loc[0] + width, loc[1] + height))) {
				m_KeysVisible[i] = false;
			} else {
				m_KeysVisible[i] = true;
				m_KeysArea[i] = new Rect();
				m_KeysArea[i].left = loc[0];
				m_KeysArea[i].right = loc[0] + width;
				m_KeysArea[i].top = loc[1];
				m_KeysArea[i].bottom = loc[1] + height;
			}
		}
		// Black keys fill numbers PIANOWHITEKEYSCOUNT to 87, matching the touch numbering.
		for (int i = PIANOWHITEKEYSCOUNT; i < 88; i++) {
			int loc[] = new int[2];
			m_SmallButtons[i - PIANOWHITEKEYSCOUNT].getLocationOnScreen(loc);
			int width = m_SmallButtons[i - PIANOWHITEKEYSCOUNT].getWidth();
			int height = m_SmallButtons[i - PIANOWHITEKEYSCOUNT].getHeight();
			if ((width == 0 && height == 0) || (!screen.contains(loc[0], loc[1]) && !screen.contains(loc[0] + width, loc[1] + height))) {
				m_KeysVisible[i] = false;
			} else {
				m_KeysVisible[i] = true;
				m_KeysArea[i] = new Rect();
				m_KeysArea[i].left = loc[0];
				m_KeysArea[i].right = loc[0] + width;
				m_KeysArea[i].top = loc[1];
				m_KeysArea[i].bottom = loc[1] + height;
			}
		}
	} // end of void CalculateTouchArea()

	// Sprawdza czy trafilo w jakis klawisz i zwraca go
	private int LookForHit(int x, int y) {

		// small keys first - preferowane w przypadku nakladania przy
		// ruszaniu palcem
		for (int i = PIANOWHITEKEYSCOUNT; i < 88; i++)
			if (m_KeysVisible[i] && m_KeysArea[i].contains(x, y))
				return i;
		// White keys are checked only when no black key contains the point, and the first match
		// wins.
		for (int i = 0; i < PIANOWHITEKEYSCOUNT; i++)
			if (m_KeysVisible[i] && m_KeysArea[i].contains(x, y))
				return i;
		// -1 means the point is on no visible key.
		return -1;
	} // end of int LookForHit()

	// Ustawia kliknietosc dla wskazanego klawisza oraz odgrywa dzwiek
	private void SetClick(int button, int pointer, boolean state) {
		// A press stores the key in the pointer's slot, lights it and plays the sound from its
		// tag. A release with button -1 means the key held in that slot; an empty slot ends the
		// call, so a second release does nothing.
		if (state) {
			m_nLastClicked[pointer] = button;
			int sndid;
			if (button < PIANOWHITEKEYSCOUNT) {
				m_Buttons[button].setImageBitmap(m_scaledButtons[SCALED_BUTTON_ON]);
				m_Buttons[button].setTag(R.string.tag_id, R.drawable.piano_button_on);
				sndid = (Integer) m_Buttons[button].getTag(R.string.tag_sound);
			} else {
				m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_ON]);
				m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_on);
				sndid = (Integer) m_SmallButtons[button - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_sound);
			}
			playSound(sndid);
		} else {
			if (button == -1)
				button = m_nLastClicked[pointer];
			if (button == -1)
				return;
			m_nLastClicked[pointer] = -1;
			if (button < PIANOWHITEKEYSCOUNT) {
				m_Buttons[button].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
				m_Buttons[button].setTag(R.string.tag_id, R.drawable.piano_button_off);
			} else {
				m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
				m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
			}
		}
	} // end of void SetClick()
	
	/**
	 * Lesson version of SetClick. A press plays the key's sound; when it is not the expected key,
	 * the phone vibrates for 40 ms and the key shows the wrong image, while the expected key is
	 * already lit by setCheckedButton. A release clears the wrong marks and counts the click. On
	 * the expected key it also counts a good click and then moves to the next event or ends the
	 * lesson with the score.
	 */
	private void SetClickLesson(int button, int pointer, boolean state) {
		Log.d("Buttony", "Unclick 1");
		if (state) {
			m_nLastClicked[pointer] = button;
			int sndid;
			if (button < PIANOWHITEKEYSCOUNT)
				sndid = (Integer) m_Buttons[button].getTag(R.string.tag_sound);
			else
				sndid = (Integer) m_SmallButtons[button - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_sound);
			// The expected key is the id of the event at m_nCurrentPlayPos.
			if(m_vectRecords.elementAt(m_nCurrentPlayPos).id != button){
				// A failure to vibrate is ignored, so the press still sounds.
				try{
					Vibrator vibra = (Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE); 
					vibra.vibrate(40); 
				}catch (Exception e){
					
				}
				if (button < PIANOWHITEKEYSCOUNT) {
					m_Buttons[button].setImageBitmap(m_scaledButtons[SCALED_BUTTON_WRONG]);
					m_Buttons[button].setTag(R.string.tag_id, R.drawable.piano_button_on);
					m_lastClickedWrong.add(button);
				} else {
					m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_WRONG]);
					m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_on);
					m_lastClickedWrong.add(button);
				}
			}
			Log.d("Buttony", "Klikam w: "+button);
			playSound(sndid);
		} else {
			Log.d("Buttony", "Unclick 1");
			// Wrong marks from any finger are cleared on every release.
			for(int w=m_lastClickedWrong.size()-1; w>=0; w--)
			{
				Log.d("Buttony", "Unclick 2");
				int bt = m_lastClickedWrong.get(w).intValue();
				if(bt<PIANOWHITEKEYSCOUNT){				
					m_Buttons[bt].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
					m_Buttons[bt].setTag(R.string.tag_id, R.drawable.piano_button_off);
				}else{
					m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
					m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
				}
				Log.d("Buttony", "Unclick 3");
				m_lastClickedWrong.remove(w);
			}
			// Releasing a key other than the expected one counts a click without a good click and
			// turns that key off.
			if(m_vectRecords.elementAt(m_nCurrentPlayPos).id != button) {
				Log.d("Buttony", "Unclick 4");
				Log.d("Buttony", "Puszczono zły klawisz: "+button);
				Log.d("Buttony", "Poprawny to: "+m_vectRecords.elementAt(m_nCurrentPlayPos).id);
				if (button < PIANOWHITEKEYSCOUNT){
					m_Buttons[button].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
					m_Buttons[button].setTag(R.string.tag_id, R.drawable.piano_button_off);
				} else {
					m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
					m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
				}
				wynik.addAllClick();
			}else{
				Log.d("Buttony", "Unclick 5");
				if (button == -1){
					Log.d("Buttony", "Button == -1");
					button = m_nLastClicked[pointer];
				}
					
				if (button == -1){
					return;
				}
				else{
					m_nLastClicked[pointer] = -1;
					Log.d("Buttony", "Odznaczanie: "+button);
					if (button < PIANOWHITEKEYSCOUNT){
						m_Buttons[button].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
						m_Buttons[button].setTag(R.string.tag_id, R.drawable.piano_button_off);
					} else {
						m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
						m_SmallButtons[button - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
					}
					
					wynik.addAllClick(); //ilosc wszystkich klikniec
				
					wynik.addGoodClick(); //ilosc poprawnych klikniec
				
					Log.d("Buttony", "Unclick 6 "+m_nCurrentPlayPos+"1");
					// Moves past the released event. The final record is the end marker, so the
					// lesson ends when the new position reaches it. For example, with events [k1,
					// k2, end], releasing k1 gives position 1 and lights k2; releasing k2 gives
					// position 2, the check 3 < 3 fails, and the score appears.
					m_nCurrentPlayPos ++;
					if(m_nCurrentPlayPos+1 < m_vectRecords.size()){	
						Log.d("Buttony", "Unclick 7");
						Log.d("Buttony", "Next Button: "+m_vectRecords.elementAt(m_nCurrentPlayPos).id);
						// When the next key is the one just released, its highlight returns after
						// 100 ms, so the key is seen to go off and light again.
						if(m_vectRecords.elementAt(m_nCurrentPlayPos).id == button){
							Log.d("Buttony", "Unclick 8");
							mHandler.postDelayed(new Runnable(){
								public void run() {
									Log.d("Buttony", "Wywoluje next po 100ms");
									setCheckedButton();
									}
							},100);
						}				
						else{
							Log.d("Buttony", "Unclick 10");
							Log.d("Buttony", "Wywoluje next");
							setCheckedButton();
						}
					
					}
					else{
						Log.d("Buttony", "Unclick 11 - else");
						// The score's time part compares the lesson's playing time with the track's
						// (its end record), both in milliseconds.
						wynik.setUserTime(SystemClock.elapsedRealtime() - learnStartTime);
						wynik.setSongTime(m_vectRecords.lastElement().time);
						Chronometer timer = (Chronometer) m_Layout.findViewById(R.id.piano_timer);
						if (timer != null) {
							timer.stop();
							timer.setBase(SystemClock.elapsedRealtime());
							timer.setVisibility(View.INVISIBLE);
						}
						stopLearning();
						SetKeySubtitles(Options.bOptionsSubtitles);
						showScore();
					}
				}
			}
		}
	} // end of void SetClickLesson
	
	private Handler mHandler;

	/**
	 * Shows the score popup, plays a result sound and reveals the stars one by one. It then stores
	 * the star count as the track's best when it is not lower than the stored one.
	 */
	private void showScore() {
		Handler handler = new Handler();
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View pwLayout = layoutInflater.inflate(R.layout.stars, null);

			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPopupWindow = new PopupWindow(pwLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

			pwLayout.findViewById(R.id.stars_ok).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});

			final TextView textView = ((TextView) pwLayout.findViewById(R.id.text));

			final ImageView starsImages[] = new ImageView[3];
			starsImages[0] = (ImageView) pwLayout.findViewById(R.id.star1);
			starsImages[1] = (ImageView) pwLayout.findViewById(R.id.star2);
			starsImages[2] = (ImageView) pwLayout.findViewById(R.id.star3);

			mPopupWindow.showAtLocation((View) findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
		
			// Read before the new result is stored, so the comparison below uses the stored best;
			// a track never scored reads 0.
			final int bestScore = preferences.getInt(m_sTrackName, 0);
			
			int score = wynik.returnScore();
			int stars;

				// Stars from the score: 85 and up gives 3, 60 to 84 gives 2, 35 to 59 gives 1, and
				// below 35 gives none. For example, 72 gives 2.
				if(score >= 85){
					stars = 3;
				}
				else if(score >= 60 && score < 85){
					stars = 2;
				}
				else if(score >= 35 && score < 60){
					stars = 1;
				}
				else if(score < 35){
					stars = 0;
				}
				else stars = 0;
				// Any star count above zero plays two sounds 500 ms apart; no stars plays a
				// different sound.
				if(stars > 0){
					if(snd != null) snd.playSound(m_Context, 89);
					handler.postDelayed(new Runnable() {
						public void run() {
								if(snd != null) snd.playSound(m_Context, 88);
						}
					}, 500);
				}else{
					if(snd != null) snd.playSound(m_Context, 93);
				}
				int i = 0;
				while(i<3){
					final int finalStars = stars;
					final int finalI = i;
					
					// Star i is revealed at 500, 1000 or 1500 ms, only when i is below the star
					// count, with its own sound and a particle burst. It stays unchanged when the
					// star sounds are not loaded.
					handler.postDelayed(new Runnable() {
							   public void run() {
								   
								   showStar(finalI);
							   }
							   
							   private void showStar(int i) {
								   
								   if(finalStars > i)
									  {
									  if(snd != null && PlaySound.gwiazdkiSoundsIds != null){
										   snd.playSound(m_Context, PlaySound.gwiazdkiSoundsIds[i]);
										   
										   starsImages[i].setImageResource(R.drawable.zolta_gwiazda);
										   
										   starsAnimation(starsImages[i], (RelativeLayout) pwLayout.findViewById(R.id.stars_popup_layout));
									  }
									  }
								   
									   
							   	}
							}, i*500 + 500);
					
					i++;
				}
				
				textView.setText(getString(R.string.msg_cogratulationstext)+"\n"+getString(R.string.msg_points, score));
				
				// Equal counts also rewrite the entry, which leaves the stored value the same.
				if(stars >= bestScore){
					preferencesEditor.putInt(m_sTrackName, stars);
					preferencesEditor.commit();
					Log.d("Score", "Wysłano commit: "+m_sTrackName+" "+stars+" gwiazdek");
				}
				
		}

	/**
	 * Turns every lit key off. Wrong marks and keys whose tag is on are switched off at once. The
	 * slots in m_nLastClicked are released after PLAYER_KEYSFADINGTIME through SetClick, which
	 * also empties them.
	 */
	private void UnclickAll()
	{
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				for (int i = 0; i < m_nLastClicked.length; i++)
					if (m_nLastClicked[i] != -1)
						SetClick(-1, i, false);
			}
		}, PLAYER_KEYSFADINGTIME);
		
		for(int w=m_lastClickedWrong.size()-1; w>=0; w--)
		{
			int bt = m_lastClickedWrong.get(w).intValue();
			if(bt<PIANOWHITEKEYSCOUNT){				
				m_Buttons[bt].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
				m_Buttons[bt].setTag(R.string.tag_id, R.drawable.piano_button_off);
			}else{
				m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
				m_SmallButtons[bt-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
			}
			m_lastClickedWrong.remove(w);
		}
		// A key lit by setCheckedButton has its tag on but no slot, so this tag scan is what
		// clears it.
		for (int i = 0; i < PIANOWHITEKEYSCOUNT; i++) {
			if (((Integer) m_Buttons[i].getTag(R.string.tag_id)) == R.drawable.piano_button_on) {
				m_Buttons[i].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
				m_Buttons[i].setTag(R.string.tag_id, R.drawable.piano_button_off);
			}
		}
		for (int i = PIANOWHITEKEYSCOUNT; i < 88; i++) {
			if (((Integer) m_SmallButtons[i - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) == R.drawable.piano_smallbutton_on) {
				m_SmallButtons[i - PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
				m_SmallButtons[i - PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, R.drawable.piano_smallbutton_off);
			}
		}
	}

	/**
	 * Asks before exiting. OK shows the full-screen ad, then after one second releases the shared
	 * sound player and finishes. Rate opens a market details link for the id in uri_app0 and shows
	 * a message when no app can open it. Cancel only closes the popup.
	 */
	private void menuExit() {
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View pwLayout = layoutInflater.inflate(R.layout.exit, null);

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		mPopupWindow = new PopupWindow(pwLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		pwLayout.findViewById(R.id.button_ok).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				loaderTask.showFullScreenAd(AdName.FULL);
				Runnable runnable = new Runnable() {
					public void run() {
				        try {
							snd.release();
				        } catch (Exception e) {
							e.printStackTrace();
				        }
						finish();
					}
				};

				Handler h = new Handler();
				h.postDelayed(runnable, 1000);
			}
		});
		pwLayout.findViewById(R.id.button_rate).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String google = "market://details?id=";
				String url = google + getString(R.string.uri_app0);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				intent.setData(u);
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
				}
			}
		});
		pwLayout.findViewById(R.id.button_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.showAtLocation((View) findViewById(R.id.main_relative_layout), Gravity.CENTER, 0, 0);
	}

    /**
     * Each start acquires a screen-dim wake lock, released in onStopPiano, which keeps the screen
     * from turning off while the piano is visible; the analytics tracker is also started.
     */
    private void onStartPiano() {
    	Log.d("Maniak", "onStart()");
    	super.onStart();
    	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();
    	EasyTracker.getInstance(this).activityStart(this);
    }
    
    private void onStopPiano() {
    	Log.d("Maniak", "onStop()");
    	super.onStop();
    	wl.release();
    	EasyTracker.getInstance(this).activityStop(this);	
    }
    /**
     * Wake lock created and acquired in onStartPiano and released in onStopPiano; a new one is
     * made on each start.
     */
    PowerManager.WakeLock wl;
    
    /**
     * Converts dp to pixels using the display density, rounded: 3 dp at density 2.0 is 6 px, and
     * at density 1.5 it is 4.5, rounded up to 5.
     */
    public int dpToPx(int dp) {
    	   float density = getApplicationContext().getResources().getDisplayMetrics().density;
    	   int px = Math.round((float) dp * density);
    	   return px;
    }
    
    
    /**
     * Kiwi.onActivityResult gets the result first; super runs only when it returns false.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each lifecycle override below first runs this class's own handler, which calls the matching
     * super method, and then calls Kiwi's matching hook.
     */
    @Override
    public void onCreate(final Bundle bundle) {
    	onCreatePiano(bundle);
        Kiwi.onCreate(this, true);
    }

    /**
     * Kiwi.onCreateDialog is asked first for the dialog id; super builds the dialog only when that
     * call returns null.
     */
    @Override
    public Dialog onCreateDialog(final int id) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(final int id, final Bundle bundle) {
        final Dialog dialog = Kiwi.onCreateDialog(this, id);
        return dialog != null ? dialog : super.onCreateDialog(id, bundle);
    }

    @Override
    public void onDestroy() {
    	onDestroyPiano();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
    	onPausePiano();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
    	onResumePiano();
        Kiwi.onResume(this);
    }

	@Override
	public void onStart() {
		onStartPiano();
        Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		onStopPiano();
        Kiwi.onStop(this);
	}
    
}
