// Written by hand in the form the view-binding compiler generates for mini_piano.xml (no processor runs).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import pl.weldevo.pianolessons.R;

/**
 * Holds the five views of the mini piano layout under a LinearLayout root; bind creates it only
 * when all five are found.
 */
public final class MiniPianoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView leftButton;
  /**
   * touchArea must be a LinearLayout or a subclass of one, or bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout touchArea;
  /**
   * positionIndicator and miniKeyboard are typed as plain View, so a view of any class under those
   * ids binds.
   */
  @NonNull
  public final View positionIndicator;
  @NonNull
  public final View miniKeyboard;
  @NonNull
  public final TextView rightButton;
  /**
   * Private; reached only from bind once every lookup returned non-null.
   */
  private MiniPianoBinding(@NonNull LinearLayout rootView, @NonNull TextView leftButton, @NonNull LinearLayout touchArea, @NonNull View positionIndicator, @NonNull View miniKeyboard, @NonNull TextView rightButton) {
    this.rootView = rootView;
    this.leftButton = leftButton;
    this.touchArea = touchArea;
    this.positionIndicator = positionIndicator;
    this.miniKeyboard = miniKeyboard;
    this.rightButton = rightButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiniPianoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done here by addView, never by the inflater; attachToParent true with a null
   * parent throws NullPointerException.
   */
  @NonNull
  public static MiniPianoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mini_piano, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniPianoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and break to the throw at the first null, with id still holding
    // the missing id.
    missingId: {
      id = R.id.leftButton;
      TextView leftButton = rootView.findViewById(id);
      if (leftButton == null) break missingId;
      id = R.id.touchArea;
      LinearLayout touchArea = rootView.findViewById(id);
      if (touchArea == null) break missingId;
      id = R.id.positionIndicator;
      View positionIndicator = rootView.findViewById(id);
      if (positionIndicator == null) break missingId;
      id = R.id.miniKeyboard;
      View miniKeyboard = rootView.findViewById(id);
      if (miniKeyboard == null) break missingId;
      id = R.id.rightButton;
      TextView rightButton = rootView.findViewById(id);
      if (rightButton == null) break missingId;
      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new MiniPianoBinding((LinearLayout) rootView, leftButton, touchArea, positionIndicator, miniKeyboard, rightButton);
    }
    // getResourceName gives the id's package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
