/*
 * Attaches seven widgets from a fragment's layout to that fragment's fields and later detaches
 * them. The constructor looks each id up under the given root view and casts it to the expected
 * widget type. unbind nulls the same fields and works once per binding object, because it drops
 * its stored target first.
 */
package pl.weldevo.pianos.playlist;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianolessons.R;

public final class PlaylistFragment_ViewBinding implements Unbinder {
  private PlaylistFragment target;

  /**
   * The source view must contain every listed id; the quoted field name is what the error message
   * reports when a lookup fails or has the wrong type.
   */
  public PlaylistFragment_ViewBinding(PlaylistFragment target, View source) {
    this.target = target;

    target.playlistListView = Utils.findRequiredViewAsType(source, R.id.playlistListView, "field 'playlistListView'", ListView.class);
    target.playlistTitleTextView = Utils.findRequiredViewAsType(source, R.id.playlistTitleTextView, "field 'playlistTitleTextView'", TextView.class);
    target.cloudListTitleTextView = Utils.findRequiredViewAsType(source, R.id.cloudListTitleTextView, "field 'cloudListTitleTextView'", TextView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.searchEditText, "field 'searchEditText'", AppCompatEditText.class);
    target.songBookTitle = Utils.findRequiredViewAsType(source, R.id.songBookTitle, "field 'songBookTitle'", TextView.class);
    target.noAdsButton = Utils.findRequiredViewAsType(source, R.id.noAdsButton, "field 'noAdsButton'", TextView.class);
    target.sortInfoSpinner = Utils.findRequiredViewAsType(source, R.id.sortInfoSpinner, "field 'sortInfoSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    PlaylistFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target before the fields means a second unbind fails at the check above
    // instead of touching the fragment again.
    this.target = null;

    target.playlistListView = null;
    target.playlistTitleTextView = null;
    target.cloudListTitleTextView = null;
    target.searchEditText = null;
    target.songBookTitle = null;
    target.noAdsButton = null;
    target.sortInfoSpinner = null;
  }
}
