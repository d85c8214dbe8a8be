/*
 * Binds a layout rooted in a ConstraintLayout that contains a plain View, a nested
 * ConstraintLayout and a Space. inflate loads the layout and calls bind. bind resolves the three
 * ids in order and throws on the first missing one. The returned binding keeps the same view
 * objects that are in the hierarchy.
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

/** The view binding of layout/layout_player_shadow.xml, in the form the build tools generate. */
public final class LayoutPlayerShadowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View viewShadowTopMost;

  /**
   * A nested ConstraintLayout found by id, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout layoutShadow;

  /**
   * A Space only takes up layout room and draws nothing, so changes to its size or visibility move
   * the views constrained to it.
   */
  @NonNull
  public final Space spaceForKeyboard;

  private LayoutPlayerShadowBinding(@NonNull ConstraintLayout rootView, @NonNull View viewShadowTopMost, @NonNull ConstraintLayout layoutShadow, @NonNull Space spaceForKeyboard) {
    this.rootView = rootView;
    this.viewShadowTopMost = viewShadowTopMost;
    this.layoutShadow = layoutShadow;
    this.spaceForKeyboard = spaceForKeyboard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerShadowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerShadowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only; the root is attached by the following addView call
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_player_shadow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerShadowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.view_shadow_top_most;
      View viewShadowTopMost = ViewBindings.findChildViewById(rootView, id);
      if (viewShadowTopMost == null) {
        break missingId;
      }

      id = R.id.layout_shadow;
      // The requested type must match the view in the layout. A layout_shadow that is not a
      // ConstraintLayout fails with ClassCastException rather than returning null.
      ConstraintLayout layoutShadow = ViewBindings.findChildViewById(rootView, id);
      if (layoutShadow == null) {
        break missingId;
      }

      id = R.id.space_for_keyboard;
      Space spaceForKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (spaceForKeyboard == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout as well; every field is non-null at this point.
      return new LayoutPlayerShadowBinding((ConstraintLayout) rootView, viewShadowTopMost, layoutShadow, spaceForKeyboard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
