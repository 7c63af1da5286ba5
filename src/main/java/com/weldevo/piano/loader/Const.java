package com.weldevo.piano.loader;

import com.weldevo.piano.Piano;

public class Const {
	
	//Ustawienia Reklam
	public static final long FULL_SCREEN_TIME_LIMIT = 1000 * 60; // odstep między wyświetenianiem pełnych reklam
	
	
	//Ustawienia Bitmap
	public static final int MIN_WAIT = 12000 ;
	public static final int MAX_WAIT = 20000 ;
	
	public static final int REFRESH = 200 ;

	
	/**
	 * The bitmaps list is empty, so there is nothing to preload.
	 */
	public static final boolean bitmapPreLoad = false;
		
	//Lista bitmap do wczytania
	public static final BitmapData[] bitmaps = new BitmapData[] {
	};

	
	//Ustawienia przejść między activity
	public static Class mainActivity = Piano.class;
	
	public static boolean animation_on = false;
	
}
