/*
 * Holds one recorded note: a key id and its time value.
 */
package com.weldevo.piano.filemanage;

public class RecordItem {
	public int id;
	public long time;
	
	public RecordItem(int id, long time) {
		this.id = id;
		this.time = time;
	}
}
