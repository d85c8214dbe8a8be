/*
 * Binds layout_standby_player, whose ConstraintLayout root holds two copies of the same
 * player-shadow layout under the portrait and landscape ids. bind finds each copy by its own id
 * and wraps it in a separate LayoutPlayerShadowBinding. Both fields therefore share one type but
 * point at different subtrees.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_standby_player.xml, in the form the build tools generate. */
public final class LayoutStandbyPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both fields use LayoutPlayerShadowBinding, and this class holds no orientation state, so
   * choosing between them is left to the caller.
   */
  @NonNull
  public final LayoutPlayerShadowBinding layoutShadowPortrait;

  @NonNull
  public final LayoutPlayerShadowBinding layoutShadowLandscape;

  private LayoutStandbyPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull LayoutPlayerShadowBinding layoutShadowPortrait, @NonNull LayoutPlayerShadowBinding layoutShadowLandscape) {
    this.rootView = rootView;
    this.layoutShadowPortrait = layoutShadowPortrait;
    this.layoutShadowLandscape = layoutShadowLandscape;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStandbyPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStandbyPlayerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_standby_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStandbyPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_shadow_portrait;
      View layoutShadowPortrait = ViewBindings.findChildViewById(rootView, id);
      if (layoutShadowPortrait == null) {
        break missingId;
      }
      // The portrait copy is wrapped before landscape is even searched, so a problem inside the
      // portrait copy surfaces first.
      LayoutPlayerShadowBinding binding_layoutShadowPortrait = LayoutPlayerShadowBinding.bind(layoutShadowPortrait);

      id = R.id.layout_shadow_landscape;
      View layoutShadowLandscape = ViewBindings.findChildViewById(rootView, id);
      if (layoutShadowLandscape == null) {
        break missingId;
      }
      // Bound separately from the portrait copy, so each nested binding refers only to views under
      // its own root.
      LayoutPlayerShadowBinding binding_layoutShadowLandscape = LayoutPlayerShadowBinding.bind(layoutShadowLandscape);

      return new LayoutStandbyPlayerBinding((ConstraintLayout) rootView, binding_layoutShadowPortrait, binding_layoutShadowLandscape);
    }
    // Either missing id lands here: layout_shadow_portrait if the first lookup failed, otherwise
    // layout_shadow_landscape.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
