package com.weldevo.piano.loader;

import android.graphics.Bitmap;

/**
 * One entry of Const.bitmaps: a drawable to preload, scaled to the given fractions of the screen.
 */
public class BitmapData {

	private final String name;
	private final int id;
	/**
	 * Fractions of the screen, not pixels: 0.5 on a 1080 px wide screen means 540 px.
	 */
	private final double width;
	private final double height;
	private Bitmap bitmap;

	public BitmapData(String name, int id, double width, double height) {
		this.name = name;
		this.id = id;
		this.width = width;
		this.height = height;
	}

	public int getID() {
		return id;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}
}
