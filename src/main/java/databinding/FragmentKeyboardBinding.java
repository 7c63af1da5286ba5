// Written by hand in the form the view-binding compiler generates for fragment_keyboard.xml (no processor runs).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import pl.weldevo.pianolessons.R;
import pl.weldevo.pianos.keyboard.KeyboardView;

/**
 * Binds a layout whose root is the keyboard view itself, so rootView and keyboardView hold the
 * same object.
 */
public final class FragmentKeyboardBinding {
  @NonNull
  private final KeyboardView rootView;

  @NonNull
  public final KeyboardView keyboardView;
  private FragmentKeyboardBinding(@NonNull KeyboardView rootView, @NonNull KeyboardView keyboardView) {
    this.rootView = rootView;
    this.keyboardView = keyboardView;
  }

  @NonNull
  public KeyboardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentKeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and adds the root by hand; attachToParent true with a null parent
   * throws at addView.
   */
  @NonNull
  public static FragmentKeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_keyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentKeyboardBinding bind(@NonNull View rootView) {
    // The annotation is not checked at runtime, so a null root is caught here and named in the
    // exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No id lookup: the root is cast directly, throwing ClassCastException if it is not a
    // KeyboardView.
    KeyboardView keyboardView = (KeyboardView) rootView;
    return new FragmentKeyboardBinding((KeyboardView) rootView, keyboardView);
  }
}
