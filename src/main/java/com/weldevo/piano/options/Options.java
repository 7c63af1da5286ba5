/*
 * Builds and runs the options screen: SetListView turns the static settings into six title and
 * value rows shown through OptionsArray, and onItemClick maps a tapped row position to a dialog or
 * action. Each setting dialog writes a public static field, sets bConfigurationChanged and calls
 * RestartActivity, which replaces this activity with a fresh one so the list is rebuilt from the
 * new values. The remaining rows copy bundled song assets to storage, reopen the tutorial through
 * a preferences flag, or open store pages. Lifecycle callbacks, dialog creation and activity
 * results are also handed to Kiwi.
 */
package com.weldevo.piano.options;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amazon.android.Kiwi;
import com.weldevo.piano.PianoConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import pl.weldevo.pianolessons.R;

public class Options extends Activity implements AdapterView.OnItemClickListener{
	private ListView m_ListView;
	/**
	 * Set to this activity in onCreateOptions; RestartActivity and the language dialog reach the
	 * activity through it, so it must be set before any dialog can fire.
	 */
	private Context m_Context;
	/**
	 * Static so the chosen values outlive RestartActivity, which discards this instance; this
	 * class does not save them to preferences, so they last only while the process lives.
	 */
	public static boolean bOptionsSubtitles = false;
	public static boolean bShowFullKeyboard = false;
	private static final String PREFERENCES_NAME = "myPreferences";

	
	/**
	 * Number of keyboard keys, written by SetKeysCount in the range 8 to 21; it stays 11 until the
	 * user picks another.
	 */
	public static int nOptionsKeysCount = 11;
	/**
	 * Set true by each setting dialog just before the restart; nothing in this class resets it.
	 */
	public static boolean bConfigurationChanged = false;

	
	/**
	 * Calls the framework onCreate first, as Activity subclasses must, then records the context
	 * and builds the list.
	 */
	private void onCreateOptions(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_Context = this;
		
		
		
		SetListView();
	}
	
	
	
	/**
	 * Set listviews and adapters in the layout
	 */
	private void SetListView(){
		// Every text below is read from resources when the list is built, so the restart after a
		// locale change shows it in the new language.
		setContentView(R.layout.listview_main);

		
		// Get data
		String sData = null;
			// The language label comes from the current default locale, not from a stored choice:
			// any locale string containing "pl", such as "pl_PL", shows the Polish label, and
			// every other shows English.
			if(Locale.getDefault().toString().contains("pl")){
				sData=getString(R.string.options_lang_polish);
			}else{
				sData=getString(R.string.options_lang_english);
			}

		String slang=sData;

		// Example: with nOptionsKeysCount at 11 the row reads the keys-count text, a space and
		// "11".
		sData = getString(R.string.options_keyscount_text) + " " + nOptionsKeysCount;
		String sKeysCount=sData;

			if (bOptionsSubtitles == true) {
				sData=getString(R.string.enabled);
				
			}else{
				sData=getString(R.string.disabled);
			}

		String sSubtitles=sData;

			if (bShowFullKeyboard == true) {
				sData = getString(R.string.enabled);
			}else{
				sData=getString(R.string.disabled);
			}
		
		String sFullScreen=sData;
			sData=getString(R.string.clickhelp);
		String sTutorial=sData;
		
		
		// Create array
		OptionsItem oeData[] = new OptionsItem[]{
				new OptionsItem(getString(R.string.options_lang),slang),
				new OptionsItem(getString(R.string.options_keyscount), sKeysCount),
				new OptionsItem(getString(R.string.options_subtitles), sSubtitles),
				new OptionsItem(getString(R.string.tutorial), sTutorial),
				new OptionsItem(getString(R.string.app),getString(R.string.check_app)),
				new OptionsItem(getString(R.string.restore),getString(R.string.restore_default_songs))
			};
			// Array order fixes each row's position, and onItemClick switches on those positions 0
			// to 5, so reordering or inserting rows here requires changing that switch too.
			OptionsArray adapter = new OptionsArray(this, R.layout.options_item, oeData);
			
		// Set list view
		m_ListView = (ListView)findViewById(R.id.listview_list);
		m_ListView.setOnItemClickListener(this);    		
		m_ListView.setAdapter(adapter);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(view != null){
			final int nMenuID = position;
			// Position is the index into the array built in SetListView; any position beyond 5
			// falls to default and does nothing.
			switch(nMenuID){
				case 0: // Language ID
					SetLanguage();
				break;
				case 1: // Keyboard keys count ID
					SetKeysCount();
				break;

				case 2: // Subtitles visibility ID
					SetSubtitles();
				break;
				case 3: // Tutorial ID
					showTutorial();
				break;
				case 4: // App ID
					showApp();
				break;
				case 5:
					restoreSongs();
				break;
				default:
				break;
					
			}
		}
	}
	
	
	/**
	 * Copies every file listed under the asset folder "Free" into the tracks directory,
	 * overwriting files of the same name because FileOutputStream truncates them. A failed listing
	 * returns without any message; a failed copy is logged, the loop moves on to the next file,
	 * and the success toast is suppressed.
	 */
	private void restoreSongs(){
		   File file;
		   AssetManager manager = getAssets();
		   String[] files = null;
		   String path = "Free";
		   boolean restored = true;

			try {
				files= manager.list(path);
				Log.e("Assets","List: "+files);
			} catch (IOException e) {
			    Log.e("tag", "Failed to get asset file list.", e);
			    return;
			}
			for(String filenames : files){
			   InputStream in = null;
			   OutputStream out = null;
			   try {
			     
			     in = manager.open(path+"/"+filenames);
			     // Only the bare file name is kept, so the asset subfolder is flattened into the
			     // tracks directory.
			     file = new File(getExternalSDCardDirectory(), filenames);
			     out = new FileOutputStream(file);
			     Log.d("SciezkaZapisu","Przenoszenie: "+out);

			     copyFile(in, out);
			     in.close();
			     out.flush();
			     out.close();
			     
			   } catch(IOException e) {
			       Log.e("tag", "Failed to copy asset file: " + filenames, e);
			       restored = false;
			   } finally {
			       // Closes whatever the try left open when an exception cut the copy short; a
			       // close failure is only logged and does not clear restored.
			       try {
			         if (in != null) in.close();
			         if (out != null) out.close();
			       } catch (IOException e) {
			         Log.e("tag", "Failed to close asset file: " + filenames, e);
			       }
			   }
			 }  
			// The toast shows only when no copy threw, and an empty asset folder still counts as
			// restored; after any failure the user gets no message.
			if (restored)
				Toast.makeText(getBaseContext(), getString(R.string.songs_restored),Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Streams in 1024-byte chunks until read returns -1, writing only the count actually read so a
	 * short final chunk adds no stale bytes; closing both streams is left to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	     byte[] buffer = new byte[1024];
	     int read;
	     while((read = in.read(buffer)) != -1){
	       out.write(buffer, 0, read);
	     }
	}
	
	
	/**
	 * Get the directory where the tracks are saved, falling back to
	 * internal storage if it cannot be created on external storage
	 * 
	 * @return Tracks directory
	 */
	public File getExternalSDCardDirectory(){

		
		File pathCard;
		pathCard = new File(Environment.getExternalStorageDirectory(), PianoConst.FOLDER_NAME);
		// mkdirs returns false when the folder already exists, so success is judged by isDirectory
		// instead; if the external path still is not a directory, the same folder name under the
		// app's internal files directory is used.
		pathCard.mkdirs();
		if (pathCard.isDirectory() == false){
			pathCard = new File(this.getFilesDir(),PianoConst.FOLDER_NAME);
			pathCard.mkdirs();
		}
		Log.d("SciezkaZapisu","Za\u0142adowana scie\u017cka: "+pathCard);
		return pathCard;		
	}


	
	
	/**
	 * Set language
	 */
	@SuppressLint("NewApi")
	private void SetLanguage() {
		AlertDialog.Builder dlg;
		// The themed Builder constructor is used only above Honeycomb, older releases get the
		// default theme, and SuppressLint keeps lint from flagging the newer call.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			dlg = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}else{
			dlg = new AlertDialog.Builder(this);
		}
		dlg.setTitle(getString(R.string.options_lang));

		CharSequence arrayString[] = new CharSequence[] {
				getString(R.string.options_lang_english),
				getString(R.string.options_lang_polish)};
		dlg.setItems(arrayString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Locale locale;
				Configuration config = new Configuration();
				
				// Any index other than the two listed returns without changing the locale or
				// restarting.
				switch(which){
				case 0: // English
					locale = new Locale("");
				break;					
				case 1: // Polish
					locale = new Locale("pl");
				break;
				default:
					return;
				}
					
					
				// Sets the JVM default locale, which SetListView reads to pick the language label,
				// and pushes the locale into the resources so getString returns the matching
				// translations after the restart.
				Locale.setDefault(locale);
				config.locale = locale;
				m_Context.getResources().updateConfiguration(config, null);
				
				bConfigurationChanged = true;
				RestartActivity();
			}
		});
		
		Dialog d = dlg.create();
		d.show();
	}
		
	
	/**
	 * Set keyboard keys count
	 */
	@SuppressLint("NewApi")
	private void SetKeysCount() {
		AlertDialog.Builder dlg;
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			dlg = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		else
			dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.options_alertkeys_title));

		CharSequence arrayString[] = new CharSequence[] {
				"8",
				"9",
				"10",
				"11",
				"12",
				"13",
				"14",
				"15",
				"16",
				"17",
				"18",
				"19",
				"20",
				"21"};
		dlg.setItems(arrayString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Items run from "8" at index 0 upward, so the count is the index plus 8: tapping
				// "15" gives which 7 and a count of 15, and the whole range is 8 to 21.
				nOptionsKeysCount = which + 8;
				bConfigurationChanged = true;
				
				RestartActivity();
			}
		});
		Dialog d = dlg.create();
		d.show();
	}
	
	
	/**
	 * Set subtitles
	 */
	@SuppressLint("NewApi")
	private void SetSubtitles() {
		AlertDialog.Builder dlg;
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			dlg = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		else
			dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.options_subtitles));

		CharSequence arrayString[] = new CharSequence[] {
				getString(R.string.enabled),
				getString(R.string.disabled)};
		dlg.setItems(arrayString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Index 0 is the enabled label and 1 the disabled label, matching the array above.
				switch(which){
				case 0:
					bOptionsSubtitles = true;
				break;
				case 1:
					bOptionsSubtitles = false;
				break;
				default:
					return;
				}
				
				bConfigurationChanged = true;
			
				RestartActivity();
			}
		});
		Dialog d = dlg.create();
		d.show();
	}

	

	/**
	 * Restart activity
	 */
	private void RestartActivity(){
		// Starts a fresh Options instance and finishes this one, so the new screen rebuilds its
		// rows from the updated static fields and resources; the no-animation flag and the zero
		// transition pair make the swap look like an in-place refresh.
		Intent i = new Intent(m_Context, Options.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		m_Context.startActivity(i);
		((Activity) m_Context).overridePendingTransition(0,  0);
		((Activity) m_Context).finish();		
	}




	/**
	 * Opens a store search for the publisher's apps through setIntent.
	 */
	private void showApp() {
		String s = "market://search?q=pub:ExamplePublisher";
		setIntent(s);
	}
	
	/**
	 * Sends a VIEW intent for the given URI; when no installed app can handle it, startActivity
	 * throws ActivityNotFoundException and a short toast is shown instead of a crash.
	 */
	private void setIntent(String s) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(s);
		intent.setData(uri);
		try {
			startActivity(intent);			
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getBaseContext(),getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
		}
	}
	

	
	/**
	 * Public with one View parameter, the signature Android requires for handlers named in a
	 * layout onClick attribute; the five handlers differ only in which string resource supplies
	 * the package name.
	 */
	public void clickIc1(View view) {
		String packageName = getString(R.string.uri_app1);
		linkToApp(packageName);
	}
	public void clickIc2(View view) {
		String packageName = getString(R.string.uri_app2);
		linkToApp(packageName);
	}
	public void clickIc3(View view) {
		String packageName = getString(R.string.uri_app3);
		linkToApp(packageName);
	}
	public void clickIc4(View view) {
		String packageName = getString(R.string.uri_app4);
		linkToApp(packageName);
	}
	public void clickIc5(View view) {
		String packageName = getString(R.string.uri_app5);
		linkToApp(packageName);
	}

	/**
	 * Stores firstRun as true in the private preferences file, with commit writing it
	 * synchronously before the activity finishes, so the next read of that flag sees it set.
	 */
	private void showTutorial(){
		getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit()
		.putBoolean("firstRun", true)
		.commit();
		this.finish();
	}
	
	/**
	 * Appends the package name to a store details URI and opens it the same way as setIntent,
	 * showing a toast when no app can take the intent.
	 */
	private void linkToApp(String packageStr){
		String google = "market://details?id=";
		String url = google + packageStr;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse(url);
			intent.setData(u);
			try{
				startActivity(intent);
			} catch(ActivityNotFoundException e){
				Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
			}
		}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Kiwi gets the result first; the framework handler runs only when Kiwi returns false.
		if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreateOptions calls super.onCreate, so Kiwi is initialized only after the framework
		// setup and the list are in place.
		onCreateOptions(savedInstanceState);
		
		// [Kiwi]
		// Initialize Kiwi.
		Kiwi.onCreate(this, true);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// [Kiwi]
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		// A non-null dialog from Kiwi wins; otherwise the framework builds it. The two-argument
		// overload below passes only the id to Kiwi, so args reach only the framework.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		// [Kiwi]
		Dialog dialog = Kiwi.onCreateDialog(this, id);
		return dialog != null ? dialog : super.onCreateDialog(id, args);
	}

	@Override
	public void onDestroy() {
		// Each remaining lifecycle callback runs the framework step first and then passes the same
		// event to Kiwi.
		super.onDestroy();
		
		// [Kiwi]
		Kiwi.onDestroy(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// [Kiwi]
		Kiwi.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// [Kiwi]
		Kiwi.onResume(this);		
	}

	@Override
	public void onStart() {
		super.onStart();

		// [Kiwi]
		Kiwi.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// [Kiwi]
		Kiwi.onStop(this);
	}
}
