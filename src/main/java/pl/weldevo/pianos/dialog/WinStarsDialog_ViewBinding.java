/*
 * Extends the base dialog binding with a required `starsLayout` LinearLayout. `unbind` clears that
 * field and then calls the superclass for the shared dialog views. A second call throws before it
 * reaches super.
 */
package pl.weldevo.pianos.dialog;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import pl.weldevo.pianolessons.R;

public final class WinStarsDialog_ViewBinding extends CustomDialog_ViewBinding {
  private WinStarsDialog target3;

  public WinStarsDialog_ViewBinding(WinStarsDialog target, View source) {
    super(target, source);
    this.target3 = target;

    target.starsLayout = Utils.findRequiredViewAsType(source, R.id.starsLayout, "field 'starsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WinStarsDialog target3 = this.target3;
    if (target3 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target3 = null;

    target3.starsLayout = null;

    super.unbind();
  }
}
