/*
 * Stores recorded piano tracks as text files in an app folder, and can list, rename, save and load
 * them. Each file starts with a tag line and then the track name. Files with the current tag add a
 * duration line. A final line holds space-separated id/time pairs. Saving converts key ids with
 * Sound2Midi and loading converts them back with Midi2Sound. LoadTrack writes its result into the
 * public g_loaded* fields, so callers read those fields after calling it.
 */
package com.weldevo.piano.filemanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.weldevo.piano.PianoConst;
import com.weldevo.piano.tracks.LoadTrack;
import com.weldevo.piano.tracks.LoadTrackItem;
import com.weldevo.piano.tracks.MidiToMySound;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import pl.weldevo.pianolessons.R;

public class TracksTools {
	public final static String TRACK_TAG = "weldevoPianoTrack_v1.07";
	public final static String OLD_TRACK_TAG = "weldevoPianoTrack_v1.0";

	/**
	 * Used for the internal-storage fallback folder and for the error message string when saving.
	 */
	Context m_Context;
	public String g_loadedTrackName;
	public String g_loadedTrackDuration;
	/**
	 * Replaced by a new vector on each LoadTrack whose header has a tag; otherwise it keeps its
	 * previous contents.
	 */
	public Vector<RecordItem> g_loadedTrackData;
	
	public TracksTools(Context context) {
		m_Context = context;
	}
	/**
	 * Returns one item per file whose first line carries a tag. Returns null when the folder is
	 * not a directory or cannot be listed. A file that throws while being read is logged and
	 * skipped.
	 */
	public Vector<LoadTrackItem> LoadTracksList() {
		File files = getExternalSDCardDirectory();
		Log.d("SciezkaZapisu", "" + files.getPath()); 
		files.mkdirs();
		if (files.isDirectory()) {
			String[] FileToRead = files.list();
			if (FileToRead != null) {
				Vector<LoadTrackItem> trackList = new Vector<LoadTrackItem>();
				for (String fileName : FileToRead) {
					try {
						File readFile = new File(files, fileName);
						BufferedReader in = new BufferedReader(new FileReader(readFile));
						String sBuffer = in.readLine();
						if (sBuffer != null) {
							// TRACK_TAG begins with OLD_TRACK_TAG, so the old-tag test alone would
							// match both formats; the check on the duration line below tells them
							// apart.
							if (sBuffer.contains(TRACK_TAG) || sBuffer.contains(OLD_TRACK_TAG)) {
								LoadTrackItem lt = new LoadTrackItem();
								lt.name = in.readLine();
								if (sBuffer.contains(TRACK_TAG))
									lt.duration = in.readLine();
								else
									lt.duration = null;
								// The absolute path is what ChangeTrackName later opens and
								// rewrites.
								lt.path = readFile.getAbsolutePath();
								trackList.add(lt);
							}
						}
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return trackList;
			}
		} 
		Log.d("SciezkaZapisu", "Nie jest katalogiem");
		return null;
	}
	/**
	 * Rewrites the track file with lt.name as its second line, then moves the int stored in
	 * preferences under the old name to the new name.
	 */
	public void ChangeTrackName(LoadTrackItem lt, SharedPreferences pref) {
		String textToWrite = "", oldName = "";
		int lineIter = 0;
		SharedPreferences.Editor editor = pref.edit();
		try {
			BufferedReader in = new BufferedReader(new FileReader(lt.path));
			for( String line; (line = in.readLine()) != null;) {
				lineIter++;
				// The second line of the file is the track name, right after the tag line.
				if (lineIter == 2) {
					oldName = line;
					line = lt.name;
				}
				textToWrite += line + "\n";
			}
			in.close();
			// Overwrites the whole file from the buffer, so every line now ends with "\n".
			FileOutputStream fos = new FileOutputStream(lt.path);
			fos.write(textToWrite.getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} 
		// Reached only if the file rewrite succeeded. For example, if "Song" stored 3, the key
		// "Song" is removed and the new name gets 3; a missing old key gives 0.
		int stars = pref.getInt(oldName, 0);
		editor.remove(oldName);
		editor.putInt(lt.name, stars);
		editor.commit();
	}
	/**
	 * Every list, save and rename path resolves the folder here. mkdirs does nothing when the
	 * folder already exists.
	 */
	public File getExternalSDCardDirectory() {
		//fall back to internal storage when the external directory can't be created
		File sdDir = new File(Environment.getExternalStorageDirectory(), PianoConst.FOLDER_NAME);
		sdDir.mkdirs();
		if (!sdDir.isDirectory()) {
			sdDir = new File(m_Context.getFilesDir(), PianoConst.FOLDER_NAME);
			sdDir.mkdirs();
		}
		Log.i("SciezkaZapisu", "Załadowana scieżka: " + sdDir);

		return sdDir;
	}
	public boolean SaveTrackToFile(String trackName, String trackDuration, Vector<RecordItem> trackData) {
		// The current time in milliseconds becomes the file name, so files are named by save time
		// and not by track name.
		String buf = String.valueOf(System.currentTimeMillis());
		String sBuffer;
		String tmpTrackName;
		try {
			File files = getExternalSDCardDirectory();
			Log.d("SciezkaZapisu", "" + files.getPath());
			if (files.isDirectory()) {
				File[] FileToRead = files.listFiles();
				if (FileToRead == null)
					return false;
				// There is one slot per folder entry. Slots stay null for entries without a tag,
				// and equals never matches null.
				String[] existsTrackName = new String[FileToRead.length];
				int iter = 0;
				for (File readFile : FileToRead) {
					try {
						BufferedReader in = new BufferedReader(new FileReader(readFile));
						sBuffer = in.readLine();
						if (sBuffer != null && (sBuffer.contains(TRACK_TAG) || sBuffer.contains(OLD_TRACK_TAG)))
							existsTrackName[iter] = in.readLine();
						in.close();
						iter++;
					} catch (IOException e) {
						// An entry that cannot be read (e.g. a folder) holds no name.
						e.printStackTrace();
					}
				} 
				tmpTrackName = trackName;
				iter = 1;
				boolean resCheckExist = false;
				// Each pass renames on every match and repeats until a pass finds none. For
				// example, with "Song" and "Song (1)" present, "Song" becomes "Song (1)" and then
				// "Song (2)".
				while(true) {
					resCheckExist = false;
					for (String eTN : existsTrackName)
						if (tmpTrackName.equals(eTN)) {
							resCheckExist = true;
							tmpTrackName = trackName + " (" + iter + ")";
							iter++;
						}
					if (resCheckExist == false)
						break;
				}
			} else {
				Log.d("SciezkaZapisu", "Znów blad bo nie ejst katalogiem!!!! :/");
				throw new IOException(m_Context.getString(R.string.msg_directoryerror));			
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		sBuffer = "";
		// The header is always written with the current tag, so a duration line is always present.
		sBuffer += TRACK_TAG + "\n";
		sBuffer += tmpTrackName + "\n";
		sBuffer += trackDuration + "\n";
		Log.d("BledneOdtwarzanie", "Save: " + sBuffer);
		try {
			//Tworzenie pliku na karcie SD
			File path = getExternalSDCardDirectory();
			File file = new File(path, buf + ".snd");
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(sBuffer);
			int tmpId;
			MidiToMySound conv = new MidiToMySound();
			//Zapisywanie do pliku granyKlawisz
			for (int i = 0; i < trackData.size(); i++) {
				// All pairs go on one line after the duration, each value followed by a space.
				tmpId = conv.Sound2Midi(trackData.elementAt(i).id);
				out.write( tmpId + " ");
				out.write( trackData.elementAt(i).time + " ");
			}
			//Czyszczenie obiektu BufferedWriter i zapisywanie do pliku na karcie SD
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	/**
	 * Reads the file at LoadTrack.fTrack. Returns false only on an IOException, and returns true
	 * even if the first line carries no tag.
	 */
	public boolean LoadTrack() {
		String sBuffer;
		try {
			BufferedReader in = new BufferedReader(new FileReader(LoadTrack.fTrack));
			sBuffer = in.readLine();
			if (sBuffer.contains(TRACK_TAG) || sBuffer.contains(OLD_TRACK_TAG)) {
				g_loadedTrackName = in.readLine();
				if (sBuffer.contains(TRACK_TAG))
					g_loadedTrackDuration = in.readLine();
				String key;
				String time;
				// For old-tag files there is no duration line, so the third line is read as the
				// data line. Only this single line is parsed.
				StringTokenizer st = new StringTokenizer(in.readLine());
				Log.d("BledneOdtwarzanie", "String: " + st.toString());
				g_loadedTrackData = new Vector<RecordItem>();
				MidiToMySound conv = new MidiToMySound();
				while(st.hasMoreTokens()) {
					key = st.nextToken();
					// An id left without a following time value is dropped.
					if (st.hasMoreTokens() == false)
						break;
					time = st.nextToken();
					Log.d("BledneOdtwarzanie", "Id: " + key + " Time: " + time);
					// Keeps only digits and dots. If what is left is empty or contains a dot,
					// parseInt fails and the value stays 0.
					String tmpKey = key.replaceAll("[^\\d.]", "");
					int tmpId = 0;
					try {
						tmpId = Integer.parseInt(tmpKey);
					} catch (NumberFormatException e) { }
					String tmpTime = time.replaceAll("[^\\d.]", "");
					int tmpTime2 = 0;
					try {
						tmpTime2 = Integer.parseInt(tmpTime);
					} catch (NumberFormatException e) { }
					int tmpId2 = conv.Midi2Sound(tmpId);
					g_loadedTrackData.add(new RecordItem(tmpId2, tmpTime2));
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} 
		return true;
	}
}
