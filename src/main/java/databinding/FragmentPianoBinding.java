// Written by hand in the form the view-binding compiler generates for fragment_piano.xml (no processor runs).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentContainerView;
import pl.weldevo.pianolessons.R;

/**
 * Holds the seventeen views of the piano screen layout under a LinearLayout root; bind creates it
 * only when every one of them is found.
 */
public final class FragmentPianoBinding {
  /**
   * The view bind received, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView settingsButton;
  @NonNull
  public final TextView playlistsButton;
  @NonNull
  public final TextView loadingButton;
  @NonNull
  public final TextView titleText;
  @NonNull
  public final TextView progressText;
  @NonNull
  public final TextView durationText;
  @NonNull
  public final TextView scoreTotalText;
  /**
   * likeButton, addToSongbookButton, recordButton and playButton are ImageViews, so a view of
   * another class under those ids makes bind throw ClassCastException.
   */
  @NonNull
  public final ImageView likeButton;
  /**
   * likesCountText is looked up right after likeButton, so if both are missing the message names
   * likeButton only.
   */
  @NonNull
  public final TextView likesCountText;
  @NonNull
  public final ImageView addToSongbookButton;
  @NonNull
  public final TextView shareButton;
  /**
   * Typed as the AndroidX SwitchCompat; a framework Switch under this id is not a SwitchCompat and
   * fails the cast in bind.
   */
  @NonNull
  public final SwitchCompat lessonsSwitch;
  @NonNull
  public final ImageView recordButton;
  @NonNull
  public final ImageView playButton;
  @NonNull
  public final TextView stopButton;
  /**
   * The binding holds only the two fragment containers; the fragments shown in them are reached
   * through a FragmentManager, not through these fields.
   */
  @NonNull
  public final FragmentContainerView miniPianoFragment;
  @NonNull
  public final FragmentContainerView keyboardFragment;
  /**
   * Private; bind calls it only after all seventeen lookups have returned non-null, so no field is
   * ever null.
   */
  private FragmentPianoBinding(@NonNull LinearLayout rootView, @NonNull TextView settingsButton, @NonNull TextView playlistsButton, @NonNull TextView loadingButton, @NonNull TextView titleText, @NonNull TextView progressText, @NonNull TextView durationText, @NonNull TextView scoreTotalText, @NonNull ImageView likeButton, @NonNull TextView likesCountText, @NonNull ImageView addToSongbookButton, @NonNull TextView shareButton, @NonNull SwitchCompat lessonsSwitch, @NonNull ImageView recordButton, @NonNull ImageView playButton, @NonNull TextView stopButton, @NonNull FragmentContainerView miniPianoFragment, @NonNull FragmentContainerView keyboardFragment) {
    this.rootView = rootView;
    this.settingsButton = settingsButton;
    this.playlistsButton = playlistsButton;
    this.loadingButton = loadingButton;
    this.titleText = titleText;
    this.progressText = progressText;
    this.durationText = durationText;
    this.scoreTotalText = scoreTotalText;
    this.likeButton = likeButton;
    this.likesCountText = likesCountText;
    this.addToSongbookButton = addToSongbookButton;
    this.shareButton = shareButton;
    this.lessonsSwitch = lessonsSwitch;
    this.recordButton = recordButton;
    this.playButton = playButton;
    this.stopButton = stopButton;
    this.miniPianoFragment = miniPianoFragment;
    this.keyboardFragment = keyboardFragment;
  }

  /**
   * Returns the LinearLayout bind was given.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout params written on the root element have no parent to be
   * built from and are dropped.
   */
  @NonNull
  public static FragmentPianoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes the parent only for building layout params and attaches by hand; attachToParent true
   * with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentPianoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_piano, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPianoBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id that was not found.
    int id;
    // The lookups run in field order and stop at the first null, breaking out to the throw; only
    // the first missing id is ever reported.
    missingId: {
      id = R.id.settingsButton;
      TextView settingsButton = rootView.findViewById(id);
      if (settingsButton == null) break missingId;
      id = R.id.playlistsButton;
      TextView playlistsButton = rootView.findViewById(id);
      if (playlistsButton == null) break missingId;
      id = R.id.loadingButton;
      TextView loadingButton = rootView.findViewById(id);
      if (loadingButton == null) break missingId;
      id = R.id.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) break missingId;
      id = R.id.progressText;
      TextView progressText = rootView.findViewById(id);
      if (progressText == null) break missingId;
      id = R.id.durationText;
      TextView durationText = rootView.findViewById(id);
      if (durationText == null) break missingId;
      id = R.id.scoreTotalText;
      TextView scoreTotalText = rootView.findViewById(id);
      if (scoreTotalText == null) break missingId;
      id = R.id.likeButton;
      ImageView likeButton = rootView.findViewById(id);
      if (likeButton == null) break missingId;
      id = R.id.likesCountText;
      TextView likesCountText = rootView.findViewById(id);
      if (likesCountText == null) break missingId;
      id = R.id.addToSongbookButton;
      ImageView addToSongbookButton = rootView.findViewById(id);
      if (addToSongbookButton == null) break missingId;
      id = R.id.shareButton;
      TextView shareButton = rootView.findViewById(id);
      if (shareButton == null) break missingId;
      id = R.id.lessonsSwitch;
      SwitchCompat lessonsSwitch = rootView.findViewById(id);
      if (lessonsSwitch == null) break missingId;
      id = R.id.recordButton;
      ImageView recordButton = rootView.findViewById(id);
      if (recordButton == null) break missingId;
      id = R.id.playButton;
      ImageView playButton = rootView.findViewById(id);
      if (playButton == null) break missingId;
      id = R.id.stopButton;
      TextView stopButton = rootView.findViewById(id);
      if (stopButton == null) break missingId;
      id = R.id.miniPianoFragment;
      FragmentContainerView miniPianoFragment = rootView.findViewById(id);
      if (miniPianoFragment == null) break missingId;
      id = R.id.keyboardFragment;
      // keyboardFragment is looked up last, so the error names it only when every other view is
      // present.
      FragmentContainerView keyboardFragment = rootView.findViewById(id);
      if (keyboardFragment == null) break missingId;
      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new FragmentPianoBinding((LinearLayout) rootView, settingsButton, playlistsButton, loadingButton, titleText, progressText, durationText, scoreTotalText, likeButton, likesCountText, addToSongbookButton, shareButton, lessonsSwitch, recordButton, playButton, stopButton, miniPianoFragment, keyboardFragment);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
