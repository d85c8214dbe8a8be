/*
 * Binds layout_standby_image: an ImageView, a ViewStub and an included shadow layout wrapped in
 * LayoutStandbyImageShadowBinding, all under a ConstraintLayout root. bind looks the three up in
 * declaration order and builds the nested binding from the shadow view before constructing this
 * one. The whole tree has therefore been checked by the time this binding exists.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_standby_image.xml, in the form the build tools generate. */
public final class LayoutStandbyImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivStandbyImage;

  @NonNull
  public final ViewStub stubStandbyImage;

  /**
   * A nested binding rather than a raw view, so the shadow views and space_for_keyboard are
   * reached through this field.
   */
  @NonNull
  public final LayoutStandbyImageShadowBinding standbyImageShadow;

  private LayoutStandbyImageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivStandbyImage, @NonNull ViewStub stubStandbyImage, @NonNull LayoutStandbyImageShadowBinding standbyImageShadow) {
    this.rootView = rootView;
    this.ivStandbyImage = ivStandbyImage;
    this.stubStandbyImage = stubStandbyImage;
    this.standbyImageShadow = standbyImageShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStandbyImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStandbyImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_standby_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStandbyImageBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it identifies the first missing view
    // for the exception message.
    int id;
    missingId: {
      id = R.id.iv_standby_image;
      ImageView ivStandbyImage = ViewBindings.findChildViewById(rootView, id);
      if (ivStandbyImage == null) {
        break missingId;
      }

      id = R.id.stub_standby_image;
      ViewStub stubStandbyImage = ViewBindings.findChildViewById(rootView, id);
      if (stubStandbyImage == null) {
        break missingId;
      }

      id = R.id.standby_image_shadow;
      // Fetched as a plain View. The nested bind below casts it to ConstraintLayout, so a
      // different root type fails there with ClassCastException.
      View standbyImageShadow = ViewBindings.findChildViewById(rootView, id);
      if (standbyImageShadow == null) {
        break missingId;
      }
      // A missing child inside the shadow layout throws from this nested bind with that child's
      // id, not with standby_image_shadow.
      LayoutStandbyImageShadowBinding binding_standbyImageShadow = LayoutStandbyImageShadowBinding.bind(standbyImageShadow);

      return new LayoutStandbyImageBinding((ConstraintLayout) rootView, ivStandbyImage, stubStandbyImage, binding_standbyImageShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
