/*
 * Wraps the standby image layout's view tree so callers reach its shadow view and keyboard spacer
 * through typed fields. Both inflate overloads lead into bind. bind looks up each required child
 * by id and builds the binding only when every one is found; otherwise it throws and names the
 * missing id. Fields are final and set once, so a binding stays tied to the tree it was built
 * from.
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

/** The view binding of layout/shopping_live_viewer_standby_image.xml, in the form the build tools generate. */
public final class ShoppingLiveViewerStandbyImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View shadowStandbyImage;

  @NonNull
  public final Space spaceForKeyboard;

  private ShoppingLiveViewerStandbyImageBinding(@NonNull ConstraintLayout rootView, @NonNull View shadowStandbyImage, @NonNull Space spaceForKeyboard) {
    this.rootView = rootView;
    this.shadowStandbyImage = shadowStandbyImage;
    this.spaceForKeyboard = spaceForKeyboard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLiveViewerStandbyImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLiveViewerStandbyImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent goes to the inflater only so the root gets layout params that suit it. Attach is
    // false so the call returns the layout's own root, which bind needs, instead of the parent.
    // Attaching is then done by hand below.
    View root = inflater.inflate(R.layout.shopping_live_viewer_standby_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLiveViewerStandbyImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.shadow_standby_image;
      View shadowStandbyImage = ViewBindings.findChildViewById(rootView, id);
      if (shadowStandbyImage == null) {
        break missingId;
      }

      id = R.id.space_for_keyboard;
      Space spaceForKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (spaceForKeyboard == null) {
        break missingId;
      }

      return new ShoppingLiveViewerStandbyImageBinding((ConstraintLayout) rootView, shadowStandbyImage, spaceForKeyboard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
