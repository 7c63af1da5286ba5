/*
 * Shows the saved tracks as a list; tapping one stores its file in static fields and closes the
 * screen, while a row of icons opens store pages for other apps. onCreate builds the list through
 * onCreateLoadTrack and SetListView, which get the tracks from TracksTools and hand them to
 * LoadTrackArray. Every lifecycle callback and activity result is also passed on to Kiwi.
 */
package com.weldevo.piano.tracks;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.weldevo.piano.filemanage.TracksTools;

import java.io.File;
import java.util.Vector;

import pl.weldevo.pianolessons.R;

public class LoadTrack extends Activity implements AdapterView.OnItemClickListener {

	private static final String PREFERENCES_NAME = "myPreferences";
	/**
	 * Static hand-off to whatever reads the choice after this activity closes: onItemClick sets
	 * bFileLoading to true and fTrack to the chosen file, and nothing here clears them.
	 */
	public static File fTrack = null;
	public static boolean bFileLoading = false;
	
	Context m_Context;
	
	Vector<LoadTrackItem> m_Tracks;
	ListView m_ListView;
	
	/**
	 * Called from onCreate before Kiwi.onCreate, so super.onCreate runs first as the platform
	 * requires.
	 */
	private void onCreateLoadTrack(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_Context = this;
		
		SetListView();
	}
	
	private void SetListView()
	{	
		setContentView(R.layout.listview_main);	
		
		// Pobranie wektora trackow
		TracksTools tt = new TracksTools(m_Context);
		m_Tracks = tt.LoadTracksList();
		// With no track list the layout stays empty: neither an adapter nor a click listener is
		// set, so onItemClick cannot fire.
		if(m_Tracks == null)
			return;
		
		// Skopiowanie zawartosci do tablicy
		LoadTrackItem[] ltData = new LoadTrackItem[m_Tracks.size()];
		// The array keeps the vector's order, so a list position is also the index into m_Tracks
		// that onItemClick uses.
		int count = 0;
		for(LoadTrackItem t : m_Tracks)
			ltData[count++] = t;
		
		// Utworzenie tablicy
		LoadTrackArray tracks = new LoadTrackArray(
				this,
				R.layout.loadtrack_item,
				ltData,
				getSharedPreferences(PREFERENCES_NAME, 0));

		// Ustawienie akcji
		m_ListView = (ListView)findViewById(R.id.listview_list);
		m_ListView.setOnItemClickListener(this);
		m_ListView.setAdapter(tracks);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		bFileLoading = true;
		
		//Ustawienie pliku do otwarcia
		File f = new File(m_Tracks.elementAt(position).path);
		Log.d("SciezkaZapisu", "" + f.getPath());
		fTrack = f;
		
		((Activity)m_Context).finish();
	}

    /**
     * Each clickIcN takes a View and opens the store page for one package name kept in string
     * resources.
     */
    public void clickIc1(View view) {
        linkToApp(getString(R.string.uri_app1));
    }

    public void clickIc2(View view) {
        linkToApp(getString(R.string.uri_app2));
    }

    public void clickIc3(View view) {
        linkToApp(getString(R.string.uri_app3));
    }

    public void clickIc4(View view) {
        linkToApp(getString(R.string.uri_app4));
    }

    public void clickIc5(View view) {
        linkToApp(getString(R.string.uri_app5));
    }
    /**
     * Prefixes the package name with the market details scheme and asks the system to view it;
     * when no activity can handle that URI, a short toast is shown instead of the exception
     * escaping.
     */
    private void linkToApp(String packageStr){
        String google = "market://details?id=";
        String url = google + packageStr;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri u = Uri.parse(url);
        intent.setData(u);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
        }
    }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Kiwi handles the result first; super only gets it when Kiwi returns false.
    if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

@Override
public void onCreate(Bundle bundle) {
    onCreateLoadTrack(bundle);
    Kiwi.onCreate(this, true); // Make sure to include this line
}

@Override
public Dialog onCreateDialog(int id) {
    // Kiwi may supply the dialog for this id; a null falls back to the platform's dialog.
    Dialog dialog = Kiwi.onCreateDialog(this, id);
    return dialog != null ? dialog : super.onCreateDialog(id);
}

@Override
public Dialog onCreateDialog(int id, Bundle bundle) {
    Dialog dialog = Kiwi.onCreateDialog(this, id);
    return dialog != null ? dialog : super.onCreateDialog(id, bundle);
}

@Override
public void onDestroy() {
    // Each lifecycle callback from here on calls super first and then forwards the same event to
    // Kiwi.
    super.onDestroy();
    Kiwi.onDestroy(this);
}

@Override
public void onPause() {
    super.onPause();
    Kiwi.onPause(this);
}

@Override
public void onResume() {
    super.onResume();
    Kiwi.onResume(this);
}

@Override
public void onStart() {
    super.onStart();
    Kiwi.onStart(this);
}

@Override
public void onStop() {
    super.onStop();
    Kiwi.onStop(this);
}


}
