/*
 * Binds layout_standby, exposing a plain View under view_shadow and a Space under
 * space_for_keyboard from a ConstraintLayout root. Callers either inflate or bind. bind finds both
 * children by id, in that order, and constructs the binding only after both are present.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_standby.xml, in the form the build tools generate. */
public final class LayoutStandbyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View viewShadow;

  @NonNull
  public final Space spaceForKeyboard;

  private LayoutStandbyBinding(@NonNull ConstraintLayout rootView, @NonNull View viewShadow, @NonNull Space spaceForKeyboard) {
    this.rootView = rootView;
    this.viewShadow = viewShadow;
    this.spaceForKeyboard = spaceForKeyboard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStandbyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStandbyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_standby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStandbyBinding bind(@NonNull View rootView) {
    // id is declared outside the block so the code after it can still read which lookup failed.
    int id;
    missingId: {
      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      id = R.id.space_for_keyboard;
      // findChildViewById is generic, so assigning its result to Space adds a cast. A view with
      // this id that is not a Space fails with ClassCastException here instead of being reported
      // as missing.
      Space spaceForKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (spaceForKeyboard == null) {
        break missingId;
      }

      return new LayoutStandbyBinding((ConstraintLayout) rootView, viewShadow, spaceForKeyboard);
    }
    // Reached only through a break. If view_shadow is absent, the space is never searched and the
    // message names view_shadow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
