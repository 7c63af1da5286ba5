/*
 * Mutable holder for one track's display name, file path and optional duration text.
 */
package com.weldevo.piano.tracks;

public class LoadTrackItem
{
	public String name;
	public String path;
    public String duration;
	
	public LoadTrackItem() {}
    
    public LoadTrackItem(String n, String p, String d)
    {
    	name = n;
    	path = p;
        duration = d;
    }
}
