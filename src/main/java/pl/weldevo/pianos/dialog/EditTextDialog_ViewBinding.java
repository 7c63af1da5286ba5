/*
 * Extends the base dialog binding with a required `editTextView` TextView. `unbind` clears its own
 * field and then calls the superclass, which clears the shared dialog fields. A second call throws
 * before it reaches super.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import pl.weldevo.pianolessons.R;

public final class EditTextDialog_ViewBinding extends CustomDialog_ViewBinding {
  private EditTextDialog target2;

  public EditTextDialog_ViewBinding(EditTextDialog target, View source) {
    super(target, source);
    this.target2 = target;

    target.editTextView = Utils.findRequiredViewAsType(source, R.id.editTextView, "field 'editTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    EditTextDialog target2 = this.target2;
    if (target2 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target2.editTextView = null;

    super.unbind();
  }
}
