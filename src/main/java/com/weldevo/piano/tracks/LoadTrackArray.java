/*
 * Binds track items to list rows, showing the name, the duration and a star image read from shared
 * preferences, and gives each row rename and delete buttons. Both buttons briefly swap their image
 * and then open a centred popup. Confirming a rename or delete changes the track through
 * TracksTools or the file system and preferences, then RestartActivity relaunches LoadTrack so its
 * list is rebuilt from storage. The popups are anchored to the view with id listview_mainlayout in
 * the given activity.
 */
package com.weldevo.piano.tracks;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevo.piano.filemanage.TracksTools;

import java.io.File;

import pl.weldevo.pianolessons.R;

public class LoadTrackArray extends ArrayAdapter<LoadTrackItem> {

	private static final String PREFERENCES_NAME = "myPreferences";
    Activity activity;
    int m_nLayoutID;
    /**
     * This is the same array given to the superclass; getView reads from it directly, so its
     * positions match the adapter's.
     */
    LoadTrackItem[] m_Data = null;
    /**
     * Maps a track name to its star count; getView reads it and RemoveTrack deletes the entry.
     */
    private SharedPreferences preferences;

    
    public LoadTrackArray(Activity context, int layID, LoadTrackItem[] data, SharedPreferences pref)
    {
        super(context, layID, data);
        this.activity = context;
        this.m_nLayoutID = layID;
        this.m_Data = data;
        this.preferences=pref;
    }

    
    /**
     * Reuses the recycled row when there is one: a new row is inflated once and its child views
     * are cached in a LoadTrackContainer tag, so later binds skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;
        LoadTrackContainer container;
        if (v == null) {
            LayoutInflater li = activity.getLayoutInflater();
            v = li.inflate(m_nLayoutID, parent, false);
            container = new LoadTrackContainer();
            container.primary = (TextView) v.findViewById(R.id.loadtrack_item_primary);
            container.secondary = (TextView) v.findViewById(R.id.loadtrack_item_secondary);
            container.removeBar = (ImageView)v.findViewById(R.id.loadtrack_item_removebar);
            container.changeBar = (ImageView)v.findViewById(R.id.loadtrack_item_changebar);
            container.stars = (ImageView) v.findViewById(R.id.imageStars);
            v.setTag(container);
        }
        else
        {
            container = (LoadTrackContainer) v.getTag();
        }
        
        final LoadTrackItem data = m_Data[position];
        container.primary.setText(data.name);
        // An empty string is set when there is no duration, so a recycled row does not keep the
        // previous track's text.
        if(data.duration!=null)
        container.secondary.setText(this.activity.getResources().getString(R.string.duration)+" "+data.duration);
        else container.secondary.setText("");
        //gwiazdki
        int stars=preferences.getInt(data.name, 0); //i wyswietlenie
        
        Log.d("Score", "Wczytano : "+data.name+" "+stars+" gwiazdek");
        // Only 1, 2 and 3 have their own image; 0, a missing key or any other value shows star0,
        // so a stored 5 displays no stars.
        switch (stars){
        case 1:
            container.stars.setImageResource(R.drawable.star1);
        	break;
        case 2:
        	container.stars.setImageResource(R.drawable.star2);
        	break;
        case 3:
        	container.stars.setImageResource(R.drawable.star3);
        	break;
        default:
        	container.stars.setImageResource(R.drawable.star0);
        	break;
        }
        // New listeners are attached on every bind so that a recycled row acts on the item it now
        // shows, not the one it showed before.
        container.changeBar.setOnClickListener(new OnChangeTrackName(data));
        container.removeBar.setOnClickListener(new OnRemoveTrack(data));
        
        return v;
    }
    
    /**
     * Opens a popup with the current name in an edit field. OK writes the typed text into
     * data.name before calling TracksTools.ChangeTrackName, so that call sees the new name on the
     * same item; both OK and Cancel dismiss the popup.
     */
    private void ChangeName(final LoadTrackItem data, SharedPreferences pref)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	View pwLayout = inflater.inflate(R.layout.rename, null);
    	
    	final EditText saveInput=(EditText)pwLayout.findViewById(R.id.track_name_edit_text);
    	saveInput.setText(data.name);
    	final SharedPreferences preferences=pref;
    	saveInput.setOnTouchListener(new View.OnTouchListener() { 

            @Override
            public boolean onTouch(View v, MotionEvent event) { 
                // Focus in touch mode is only enabled once the field is touched; returning false
                // lets the touch continue on to the EditText.
                saveInput.setFocusableInTouchMode(true); //allowing edittext to get focus. 
                return false;
            } 
        });
    	
    	final PopupWindow mPopupWindow = new PopupWindow(
    			pwLayout, 
    			ViewGroup.LayoutParams.WRAP_CONTENT,	
    			ViewGroup.LayoutParams.WRAP_CONTENT 
    	);
    	
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
    	pwLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				data.name = saveInput.getText().toString();
				//Zmiana nazwy
				TracksTools tt = new TracksTools(activity);
				tt.ChangeTrackName(data,preferences);
				
    	    	mPopupWindow.dismiss();

    	    	// Relaunching rebuilds the list, since the adapter's array is not updated in
    	    	// place.
    	    	RestartActivity();
			}
		});
    	
    	pwLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    	    	mPopupWindow.dismiss();
			}
		});
    	
    	// Only this popup is made focusable, which the EditText needs in order to take keyboard
    	// input; the delete popup has no text field.
    	mPopupWindow.setFocusable(true);
    	mPopupWindow.showAtLocation(
    			(View) activity.findViewById(R.id.listview_mainlayout),
    			Gravity.CENTER,
    			0,
    			0
    	);
    }
    
    /**
     * Asks for confirmation, then deletes the track file and its stars and rebuilds the list. The
     * return value of delete is not checked, so a failed delete still restarts the activity.
     */
    private void RemoveTrack(final LoadTrackItem data)
    {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	View pwLayout = inflater.inflate(R.layout.delete, null);
    	
    	final PopupWindow mPopupWindow = new PopupWindow(
    			pwLayout, 
    			ViewGroup.LayoutParams.WRAP_CONTENT,	
    			ViewGroup.LayoutParams.WRAP_CONTENT 
    	);
    	
    	mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

    	pwLayout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Usuwanie
				File f = new File(data.path);
				f.delete();
				// The star entry is keyed by the name, matching the key getView reads.
				preferences.edit().remove(data.name).commit();

    	    	mPopupWindow.dismiss();

    	    	RestartActivity();
			}
		});
    	
    	pwLayout.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
    	
    	mPopupWindow.showAtLocation(
    			(View) activity.findViewById(R.id.listview_mainlayout),
    			Gravity.CENTER,
    			0,
    			0
    	);
    }
    
    /**
     * Whatever activity was passed to the constructor, a fresh LoadTrack is started with no
     * animation and that activity is finished, so SetListView reloads the tracks.
     */
    private void RestartActivity()
    {
    	Intent intent = new Intent(activity, LoadTrack.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);		
    	activity.startActivity(intent);	
    	activity.overridePendingTransition(0, 0);
    	activity.finish();
    }
    
    
    

    /**
     * Shows the pressed image, posts a switch back to the released image 80 ms later on the UI
     * thread, and opens the delete popup without waiting for that delay.
     */
    private class OnRemoveTrack implements View.OnClickListener
    {
    	private LoadTrackItem track;
    	
    	public OnRemoveTrack(LoadTrackItem t)
    	{
    		track = t;
    	}
    	
		@Override
		public void onClick(final View v) 
		{
			((ImageView)v).setImageResource(R.drawable.loadtracks_removeon);
			
	    	Handler h = new Handler();
	    	h.postDelayed(new Runnable() {
	    	     @Override
	    	     public void run() {
	    	    	 ((ImageView)v).setImageResource(R.drawable.loadtracks_removeoff);
	    	     }
	    	}, 80);
			
			RemoveTrack(track);
		}    	
    }
    
    
    /**
     * Gives the same press feedback as OnRemoveTrack, then opens the rename popup with the
     * adapter's preferences.
     */
    private class OnChangeTrackName implements View.OnClickListener
    {
    	private LoadTrackItem track;
    	
    	public OnChangeTrackName(LoadTrackItem t)
    	{
    		track = t;
    	}
    	
		@Override
		public void onClick(final View v) 
		{
			((ImageView)v).setImageResource(R.drawable.loadtracks_changeon);
			
	    	Handler h = new Handler();
	    	h.postDelayed(new Runnable() {
	    	     @Override
	    	     public void run() {
	    	    	 ((ImageView)v).setImageResource(R.drawable.loadtracks_changeoff);
	    	     }
	    	}, 80);
			
			ChangeName(track,preferences);
		}    	
    }

    
    
    
    /**
     * Row view holder stored with setTag in getView; its five views are looked up once per
     * inflated row.
     */
    private static class LoadTrackContainer
    {
        public ImageView removeBar;
        public ImageView changeBar;
        public TextView primary;
        public TextView secondary;
        public ImageView stars;
    }
}
