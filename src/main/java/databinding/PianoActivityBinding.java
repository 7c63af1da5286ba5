// Written by hand in the form the view-binding compiler generates for piano_activity.xml (no processor runs).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import pl.weldevo.pianolessons.R;

/**
 * Holds the nav host container and the two ad views of the activity layout under a LinearLayout
 * root, all required.
 */
public final class PianoActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView navHostFragment;
  /**
   * adsBackground is a plain View, so any view class under this id binds.
   */
  @NonNull
  public final View adsBackground;
  /**
   * adsContainer must be a FrameLayout or a subclass of one, or bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout adsContainer;
  private PianoActivityBinding(@NonNull LinearLayout rootView, @NonNull FragmentContainerView navHostFragment, @NonNull View adsBackground, @NonNull FrameLayout adsContainer) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
    this.adsBackground = adsBackground;
    this.adsContainer = adsContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PianoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done here by addView, not by the inflater; attachToParent true with a null parent
   * throws NullPointerException.
   */
  @NonNull
  public static PianoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.piano_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PianoActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first null and break to the throw; with the nav host and adsContainer
    // both missing, the message names navHostFragment.
    missingId: {
      id = R.id.navHostFragment;
      FragmentContainerView navHostFragment = rootView.findViewById(id);
      if (navHostFragment == null) break missingId;
      id = R.id.adsBackground;
      View adsBackground = rootView.findViewById(id);
      if (adsBackground == null) break missingId;
      id = R.id.adsContainer;
      FrameLayout adsContainer = rootView.findViewById(id);
      if (adsContainer == null) break missingId;
      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new PianoActivityBinding((LinearLayout) rootView, navHostFragment, adsBackground, adsContainer);
    }
    // getResourceName gives the id's package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
