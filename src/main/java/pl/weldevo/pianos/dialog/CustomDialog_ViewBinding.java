package pl.weldevo.pianos.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.weldevo.pianolessons.R;

public class CustomDialog_ViewBinding implements Unbinder {
  private CustomDialog target;

  /**
   * findRequiredViewAsType throws if a view id is missing from source or the view has a different
   * type. A layout without the title, text and first button fails here; the second is optional.
   */
  public CustomDialog_ViewBinding(CustomDialog target, View source) {
    this.target = target;

    target.dialogTitleTextView = Utils.findRequiredViewAsType(source, R.id.dialogTitleTextView, "field 'dialogTitleTextView'", TextView.class);
    target.firstButton = Utils.findRequiredViewAsType(source, R.id.firstButton, "field 'firstButton'", TextView.class);
    target.dialogTextView = Utils.findRequiredViewAsType(source, R.id.dialogTextView, "field 'dialogTextView'", TextView.class);
    target.secondButton = Utils.findOptionalViewAsType(source, R.id.secondButton, "field 'secondButton'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomDialog target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the view fields, so the double-unbind check trips even if a later
    // step throws.
    this.target = null;

    target.dialogTitleTextView = null;
    target.firstButton = null;
    target.dialogTextView = null;
    target.secondButton = null;
  }
}
