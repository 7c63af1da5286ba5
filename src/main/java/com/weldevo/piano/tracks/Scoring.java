/*
 * Collects click counts and two times for one song and turns them into a score from 0 to 100, the
 * product of a click score and a time score.
 */
package com.weldevo.piano.tracks;

import android.util.Log;

public class Scoring {
	private int goodClick;
	private int allClick;
	private long songTime;
	private long userTime;
	private String title;

	
	public Scoring(String name) {
		this.setTitle(name);
	}
	/**
	 * Multiplies the two percentages and rounds: click 89 and time 60 give 0.89 × 0.6 × 100 =
	 * 53.4, so 53.
	 */
	public int returnScore(){
		int procent=Math.round((float)clickPercentScore()/100*(float)timePercentScore()/100*100); //result between 0-100
		Log.d("Score","Procent: "+clickPercentScore()+"+"+timePercentScore());
		Log.d("Score","Procent: "+procent);
		return  procent;
	}
	/**
	 * Each click not counted as good costs 11 points: 6 clicks with 5 good give 89, and ten or
	 * more misses give 0.
	 */
	private int clickPercentScore(){ //procent skala
		float good=getGoodClick();
		float sc=100-(getAllClick()-good)*11;
		int score=(int) Math.max(0, sc);
		Log.d("Score","ClickScore: "+score);
		return score;
	}
	/**
	 * Loses one point per 100 units of gap between user time and song time in either direction; a
	 * gap of 4000 gives 60, and a gap of 10000 or more gives 0.
	 */
	private int timePercentScore(){
		float ut=getUserTime();
		float st=getSongTime();
		float difference=Math.abs(ut-st);
		float sc=100-difference/100;
		int score=(int)Math.max(0, sc);
		Log.d("Score","TimeScore: "+score);
		if (score<0){
			score=0;
		}
		return score;
	}
	public int getGoodClick() {
		return goodClick;
	}
	public void addGoodClick() {
		this.goodClick++;
	}
	public int getAllClick() {
		return allClick;
	}
	public void addAllClick() {
		this.allClick++;
	}
	public long getUserTime() {
		return userTime;
	}
	public void setUserTime(long userTime) {
		this.userTime = userTime;
	}
	public long getSongTime() {
		return songTime;
	}
	public void setSongTime(long songTime) {
		this.songTime = songTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
