// Written by hand in the form the view-binding compiler generates for fragment_settings.xml (no processor runs).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import pl.weldevo.pianolessons.R;

/**
 * Holds the twelve views of the settings layout under a ScrollView root; bind creates it only when
 * all of them are found.
 */
public final class FragmentSettingsBinding {
  /**
   * The view bind received, returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView backButton;
  @NonNull
  public final TextView aboutButton;
  @NonNull
  public final TextView shareButton;
  /**
   * decreaseKeysButton, keysCountTextView and increaseKeysButton are three separate views, each
   * required; bind fails if any one is missing.
   */
  @NonNull
  public final TextView decreaseKeysButton;
  @NonNull
  public final TextView keysCountTextView;
  @NonNull
  public final TextView increaseKeysButton;
  /**
   * englishTextView, polishTextView, enabledKey and disabledKey are typed AppCompatTextView; any
   * other class under those ids passes findViewById but fails the assignment cast in bind with
   * ClassCastException.
   */
  @NonNull
  public final AppCompatTextView englishTextView;
  @NonNull
  public final AppCompatTextView polishTextView;
  @NonNull
  public final AppCompatTextView enabledKey;
  @NonNull
  public final AppCompatTextView disabledKey;
  @NonNull
  public final TextView consentButton;
  /**
   * developerButton is the last lookup, so the error names it only when the other eleven views are
   * all present.
   */
  @NonNull
  public final TextView developerButton;

  /**
   * Private; reached only from bind after every lookup returned non-null.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull TextView backButton, @NonNull TextView aboutButton, @NonNull TextView shareButton, @NonNull TextView decreaseKeysButton, @NonNull TextView keysCountTextView, @NonNull TextView increaseKeysButton, @NonNull AppCompatTextView englishTextView, @NonNull AppCompatTextView polishTextView, @NonNull AppCompatTextView enabledKey, @NonNull AppCompatTextView disabledKey, @NonNull TextView consentButton, @NonNull TextView developerButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.aboutButton = aboutButton;
    this.shareButton = shareButton;
    this.decreaseKeysButton = decreaseKeysButton;
    this.keysCountTextView = keysCountTextView;
    this.increaseKeysButton = increaseKeysButton;
    this.englishTextView = englishTextView;
    this.polishTextView = polishTextView;
    this.enabledKey = enabledKey;
    this.disabledKey = disabledKey;
    this.consentButton = consentButton;
    this.developerButton = developerButton;
  }

  /**
   * Returns the ScrollView bind was given.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root element's layout attributes have no parent to be applied
   * against and are dropped.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; addView does it here, so attachToParent true needs a non-null
   * parent or it throws NullPointerException.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it names the missing view.
    int id;
    // Lookups stop at the first null; with both aboutButton and consentButton absent, only
    // aboutButton appears in the message since it is checked earlier.
    missingId: {
      id = R.id.backButton;
      TextView backButton = rootView.findViewById(id);
      if (backButton == null) break missingId;
      id = R.id.aboutButton;
      TextView aboutButton = rootView.findViewById(id);
      if (aboutButton == null) break missingId;
      id = R.id.shareButton;
      TextView shareButton = rootView.findViewById(id);
      if (shareButton == null) break missingId;
      id = R.id.decreaseKeysButton;
      TextView decreaseKeysButton = rootView.findViewById(id);
      if (decreaseKeysButton == null) break missingId;
      id = R.id.keysCountTextView;
      TextView keysCountTextView = rootView.findViewById(id);
      if (keysCountTextView == null) break missingId;
      id = R.id.increaseKeysButton;
      TextView increaseKeysButton = rootView.findViewById(id);
      if (increaseKeysButton == null) break missingId;
      id = R.id.englishTextView;
      AppCompatTextView englishTextView = rootView.findViewById(id);
      if (englishTextView == null) break missingId;
      id = R.id.polishTextView;
      AppCompatTextView polishTextView = rootView.findViewById(id);
      if (polishTextView == null) break missingId;
      id = R.id.enabledKey;
      AppCompatTextView enabledKey = rootView.findViewById(id);
      if (enabledKey == null) break missingId;
      id = R.id.disabledKey;
      AppCompatTextView disabledKey = rootView.findViewById(id);
      if (disabledKey == null) break missingId;
      id = R.id.consentButton;
      TextView consentButton = rootView.findViewById(id);
      if (consentButton == null) break missingId;
      id = R.id.developerButton;
      TextView developerButton = rootView.findViewById(id);
      if (developerButton == null) break missingId;
      // Throws ClassCastException if the root is not a ScrollView.
      return new FragmentSettingsBinding((ScrollView) rootView, backButton, aboutButton, shareButton, decreaseKeysButton, keysCountTextView, increaseKeysButton, englishTextView, polishTextView, enabledKey, disabledKey, consentButton, developerButton);
    }
    // getResourceName gives the id's package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
