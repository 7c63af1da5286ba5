// Written by hand in the form the view-binding compiler generates for fragment_about.xml (no processor runs).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import pl.weldevo.pianolessons.R;

/**
 * Holds the about layout's eight text buttons as fields under a ScrollView root; instances exist
 * only once every view has been found.
 */
public final class AboutBinding {
  /**
   * The view bind received, kept for getRoot and not exposed as a field.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView backButton;
  @NonNull
  public final TextView settingsButton;
  @NonNull
  public final TextView rateButton;
  @NonNull
  public final TextView shareButton;
  @NonNull
  public final TextView moreAppsButton;
  @NonNull
  public final TextView facebookButton;
  @NonNull
  public final TextView youtubeButton;
  @NonNull
  public final TextView websiteButton;

  /**
   * Private, so the only way in is bind, which has checked each argument for null first.
   */
  private AboutBinding(@NonNull ScrollView rootView, @NonNull TextView backButton, @NonNull TextView settingsButton, @NonNull TextView rateButton, @NonNull TextView shareButton, @NonNull TextView moreAppsButton, @NonNull TextView facebookButton, @NonNull TextView youtubeButton, @NonNull TextView websiteButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.settingsButton = settingsButton;
    this.rateButton = rateButton;
    this.shareButton = shareButton;
    this.moreAppsButton = moreAppsButton;
    this.facebookButton = facebookButton;
    this.youtubeButton = youtubeButton;
    this.websiteButton = websiteButton;
  }

  /**
   * Returns the view bind was given, typed as ScrollView.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater has nothing to build layout params from, so the root element's
   * layout attributes are dropped.
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never told to attach; attaching is done here by addView, so attachToParent
   * true with a null parent throws NullPointerException.
   */
  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first view that was
    // not found.
    int id;
    // Lookups run in field order; a null result breaks out of the labeled block to the throw, and
    // reaching the end returns instead.
    missingId: {
      id = R.id.backButton;
      TextView backButton = rootView.findViewById(id);
      if (backButton == null) break missingId;
      id = R.id.settingsButton;
      TextView settingsButton = rootView.findViewById(id);
      if (settingsButton == null) break missingId;
      id = R.id.rateButton;
      TextView rateButton = rootView.findViewById(id);
      if (rateButton == null) break missingId;
      id = R.id.shareButton;
      TextView shareButton = rootView.findViewById(id);
      if (shareButton == null) break missingId;
      id = R.id.moreAppsButton;
      TextView moreAppsButton = rootView.findViewById(id);
      if (moreAppsButton == null) break missingId;
      id = R.id.facebookButton;
      TextView facebookButton = rootView.findViewById(id);
      if (facebookButton == null) break missingId;
      id = R.id.youtubeButton;
      TextView youtubeButton = rootView.findViewById(id);
      if (youtubeButton == null) break missingId;
      id = R.id.websiteButton;
      TextView websiteButton = rootView.findViewById(id);
      if (websiteButton == null) break missingId;
      // Throws ClassCastException if the layout root is not a ScrollView.
      return new AboutBinding((ScrollView) rootView, backButton, settingsButton, rateButton, shareButton, moreAppsButton, facebookButton, youtubeButton, websiteButton);
    }
    // getResourceName gives the package:type/name form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
