package com.weldevo.piano;

public interface PianoConst 
{
	/**
	 * Passed to Kiwi.onCreate in each activity, so changing it changes how Kiwi starts up.
	 */
	boolean GOOGLE = true;
	
    // Folder name to save tracks
    String FOLDER_NAME = "/piano_hits_tracks";
    
    // Piano keys count
    int PIANOWHITEKEYSCOUNT = 52;
    /**
     * Together with the white keys this gives 88 keys, 52 plus 36.
     */
    int PIANOBLACKKEYSCOUNT = 36;
	
	// Scaled button values
	int SCALED_BUTTON_OFF = 0;
	/**
	 * These are distinct codes for scaled button images, so each must stay unique.
	 */
	int SCALED_BUTTON_ON = 1;
	int SCALED_SMALLBUTTON_OFF = 2;
	int SCALED_SMALLBUTTON_ON = 3;
	int SCALED_BUTTON_WRONG = 4;
	int SCALED_SMALLBUTTON_WRONG = 5;
	
	// Context menu items
	int MENU_SETTINGS = 1;
	/**
	 * Menu item ids; they must not collide with one another.
	 */
	int MENU_OUR_APPLICTIONS = 2;
	int MENU_ABOUT = 3;
	int MENU_EXIT = 4;
	
	// States
	int IDLE = 0;
	int RECORDING = 1;
	int PLAYING = 2;
	
	// Player
	int PLAYER_KEYSFADINGTIME = 80; 
	
	// Blinking time
	int RECORDER_BLINKINGTIME = 250;
}
