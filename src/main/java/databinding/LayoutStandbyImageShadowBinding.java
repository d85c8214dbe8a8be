/*
 * Binds layout_standby_image_shadow, exposing two shadow Views and a Space from a ConstraintLayout
 * root. It also serves as the nested binding that LayoutStandbyImageBinding builds for
 * standby_image_shadow. bind checks the three ids in order and throws on the first one it cannot
 * find.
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

/** The view binding of layout/layout_standby_image_shadow.xml, in the form the build tools generate. */
public final class LayoutStandbyImageShadowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View shadowStandbyImageTopMost;

  @NonNull
  public final View shadowStandbyImage;

  /**
   * The same id name is bound in LayoutStandbyBinding; each bind searches only under the root it
   * is given.
   */
  @NonNull
  public final Space spaceForKeyboard;

  private LayoutStandbyImageShadowBinding(@NonNull ConstraintLayout rootView, @NonNull View shadowStandbyImageTopMost, @NonNull View shadowStandbyImage, @NonNull Space spaceForKeyboard) {
    this.rootView = rootView;
    this.shadowStandbyImageTopMost = shadowStandbyImageTopMost;
    this.shadowStandbyImage = shadowStandbyImage;
    this.spaceForKeyboard = spaceForKeyboard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStandbyImageShadowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStandbyImageShadowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // When the view already exists inside a larger tree, this method is skipped and bind is called
    // directly, as LayoutStandbyImageBinding does.
    View root = inflater.inflate(R.layout.layout_standby_image_shadow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStandbyImageShadowBinding bind(@NonNull View rootView) {
    int id;
    // Java keeps labels apart from variables, so this label and the String missingId below do not
    // clash.
    missingId: {
      id = R.id.shadow_standby_image_top_most;
      View shadowStandbyImageTopMost = ViewBindings.findChildViewById(rootView, id);
      if (shadowStandbyImageTopMost == null) {
        break missingId;
      }

      id = R.id.shadow_standby_image;
      View shadowStandbyImage = ViewBindings.findChildViewById(rootView, id);
      if (shadowStandbyImage == null) {
        break missingId;
      }

      id = R.id.space_for_keyboard;
      // Lookups stop at the first null, so with both shadows present but no space, the message
      // names space_for_keyboard.
      Space spaceForKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (spaceForKeyboard == null) {
        break missingId;
      }

      // Reached only after all three views are found, so every @NonNull field is set.
      return new LayoutStandbyImageShadowBinding((ConstraintLayout) rootView, shadowStandbyImageTopMost, shadowStandbyImage, spaceForKeyboard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
