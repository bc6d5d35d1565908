/*
 * Static facade for short sound effects and looping background music, backed by one instance that
 * initialize creates and that must exist before the other methods are used. Effects are preloaded
 * into a SoundPool in the constructor and played at a volume scaled to the current music stream
 * volume. Tunes run on one static MediaPlayer that is stopped and released before another is
 * created. The two enable flags gate effects and music separately, and lastTune remembers which
 * tune to resume.
 */
package de.dortevik.truthforfriends.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import com.facebook.android.R;

public class SoundEffects {
	
	private static final String TAG = "soundEffect";
	private static MediaPlayer mediaPlayer = null;
	
	private static SoundEffects instance;
	private boolean enabled = true;
	private boolean musicEnabled = true;
	/**
	 * Raw resource id of the most recently requested tune, with 0 meaning none; lastTune() resumes
	 * it.
	 */
	private static int lastTune = 0;
	
	private static Context appContext;
	private SoundPool soundPool;
	private AudioManager  audioManager;

    /**
     * Maps raw resource ids to the sound ids returned by SoundPool.load.
     */
    private SparseIntArray soundPoolMap;
	
	// symbolic IDs
	private static final int CLICK = R.raw.click;
	private static final int WHUP = R.raw.whup;
	private static final int METER_UP = R.raw.friendometer_up;
	private static final int METER_DOWN = R.raw.friendometer_down;
	private static final int REPLAY_CONGA = R.raw.replay_conga;
	private static final int SHOWUP_QUESTION = R.raw.showup_question;
	private static final int CHOOSE_ANSWER = R.raw.choose_answer;
	private static final int RIGHT = R.raw.right_applause;
	private static final int WRONG = R.raw.wrong_what;
	private static final int INTERIM_HEY = R.raw.interim_hey;
	
	private static final int TUNE_CHILLED = R.raw.chilled;
	private static final int TUNE_FASTER = R.raw.faster;
		
	public static void setEnabled(boolean enabled) {
		if (instance == null)
			Log.e(TAG, "not initialized, call SoundEffect.initilized in your applicationContext");
		else
			instance.enabled = enabled;			
	}
	
	
	/**
	 * Turning music off stops and releases the player; turning it on restarts the remembered tune
	 * if one was requested and nothing is playing.
	 */
	public static void setMusicEnabled(boolean musicEnabled) {
		instance.musicEnabled = musicEnabled;
		
		if (!musicEnabled)
			stopTune();
		else
			lastTune();
	}
	
	
	public static void click() {
		play(CLICK);
	}
	

	public static void wrong() {
		play(WRONG);
	}
	
	
	public static void right() {
		play(RIGHT);
	}
	

	public static void interimHey() {
		play(INTERIM_HEY);
	}
	
	
	public static void meterup() {
		play(METER_UP);
	}
	
	public static void meterdown() {
		play(METER_DOWN);
	}
	
	public static void whup() {
		play(WHUP);
	}
	
	public static void replayConga() {
		play(REPLAY_CONGA);
	}
	
	public static void showupQuestion() {
		play(SHOWUP_QUESTION);
	}
	
	public static void chooseAnswer() {
		play(CHOOSE_ANSWER);
	}

	
	public static void chilledTune() {
		// The loop restarts only for a different tune or when nothing is playing, so repeated
		// calls on screen changes do not restart it from the beginning.
		if (lastTune != TUNE_CHILLED || !isTunePlaying()) {
			loopTune(TUNE_CHILLED);
			lastTune = TUNE_CHILLED;
		}
	}
	
	
	public static void fasterTune() {
		if (lastTune != TUNE_FASTER || !isTunePlaying()) {
			loopTune(TUNE_FASTER);
			lastTune = TUNE_FASTER;
		}
	}
	
	
	public static void lastTune() {
		if (lastTune != 0 && !isTunePlaying())
			loopTune(lastTune);
	}
	
	
	public static void stopTune() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	
	private static boolean isTunePlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}
	
	
	/**
	 * With music disabled nothing plays, yet callers still record lastTune. Example: while music
	 * is off, chilledTune() stores TUNE_CHILLED without playing; setMusicEnabled(true) then calls
	 * lastTune(), which loops TUNE_CHILLED.
	 */
	private static void loopTune(int tune) {
		if (instance.musicEnabled) {
			stopTune();
			// MediaPlayer.create returns null on failure; the field is then left null, so
			// isTunePlaying reports false and a later call retries.
			mediaPlayer = MediaPlayer.create(appContext, tune);
			if (mediaPlayer == null) {
				Log.w(TAG, "could not create mediaplayer, will not play music");
				return;
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setVolume(0.7f, 0.7f);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}
	
	
	/**
	 * Returns 0 when not initialized, matching the 0 that SoundPool.play returns on failure;
	 * otherwise plays at normal speed 1.0.
	 */
	private static int play(int sound) {
		if (instance == null) {
			Log.e(TAG, "not initialized, call SoundEffect.initilized in your applicationContext");
			return 0;
		}
		else
			return instance.play(sound, 1.0f);
	}
	

	private SoundEffects(Context context) {
		appContext = context;
        // Up to 5 effects can sound at once on the music stream; the last argument is the
        // sample-rate quality.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new SparseIntArray();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
		// If either check fails, no sounds are loaded; play tests both fields again before each
		// call.
		if (soundPool == null) {
			Log.w(TAG, "could not initialize soundPool or audioManager, disabling sounds");
		}
        else if (audioManager == null)
        	Log.w(TAG, "could not initialize audioManager, disabling sounds");
		else 
	        loadSounds(context);		
	}


	public static synchronized void initialize(Context applicationContext) {
		// A second call throws, so exactly one instance exists for the process.
		if (instance != null)
			throw new IllegalArgumentException("already initialized");
		
		instance = new SoundEffects(applicationContext);
	}
	
	
	private void loadSounds(Context context) {
		// Each load is asynchronous with priority 1; an effect played before its load finishes may
		// stay silent.
		soundPoolMap.put(CLICK, soundPool.load(context, CLICK, 1));
		soundPoolMap.put(WHUP, soundPool.load(context, WHUP, 1));
		soundPoolMap.put(METER_UP, soundPool.load(context, METER_UP, 1));
		soundPoolMap.put(METER_DOWN, soundPool.load(context, METER_DOWN, 1));
		soundPoolMap.put(REPLAY_CONGA, soundPool.load(context, REPLAY_CONGA, 1));
		soundPoolMap.put(SHOWUP_QUESTION, soundPool.load(context, SHOWUP_QUESTION, 1));
		soundPoolMap.put(CHOOSE_ANSWER, soundPool.load(context, CHOOSE_ANSWER, 1));
		soundPoolMap.put(RIGHT, soundPool.load(context, RIGHT, 1));
		soundPoolMap.put(WRONG, soundPool.load(context, WRONG, 1));
		soundPoolMap.put(INTERIM_HEY, soundPool.load(context, INTERIM_HEY, 1));
	}
	

	private int play(int sound, float speed) {
		
		if (!enabled) {
			Log.d(TAG, "sounds disabled");
			return 0;
		}
		else if (soundPool == null || audioManager == null) {
			Log.d(TAG, "sound initialize failed");
			return 0;
		}
		
		// Volume is the music stream's current level over its maximum; for example level 9 of 15
		// gives 0.6 for both channels. An id missing from the map reads as 0, and loop 0 plays the
		// effect once.
		float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		return soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, 0, speed);
	}

}
