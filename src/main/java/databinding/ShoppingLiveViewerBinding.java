/*
 * Binds the shopping_live_viewer layout: a ViewStub and an included layout wrapped in
 * LayoutStandbyImageBinding, both under a ConstraintLayout root. inflate creates the tree and
 * passes the root to bind. bind finds the stub, then the include, and throws naming the first one
 * absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/shopping_live_viewer.xml, in the form the build tools generate. */
public final class ShoppingLiveViewerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the stub itself, not what it inflates. Once inflated, a ViewStub replaces itself in the
   * hierarchy, so the inflated content is reached through the return value of its inflate(), not
   * through this field.
   */
  @NonNull
  public final ViewStub landscapeBgStub;

  @NonNull
  public final LayoutStandbyImageBinding standbyImage;

  private ShoppingLiveViewerBinding(@NonNull ConstraintLayout rootView, @NonNull ViewStub landscapeBgStub, @NonNull LayoutStandbyImageBinding standbyImage) {
    this.rootView = rootView;
    this.landscapeBgStub = landscapeBgStub;
    this.standbyImage = standbyImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLiveViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLiveViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so the inflated root, not the parent, is returned for bind.
    // Attaching happens afterwards via addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.shopping_live_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLiveViewerBinding bind(@NonNull View rootView) {
    int id;
    // id records the id searched last, so a break leaves it naming the first missing view.
    missingId: {
      id = R.id.landscape_bg_stub;
      ViewStub landscapeBgStub = ViewBindings.findChildViewById(rootView, id);
      if (landscapeBgStub == null) {
        break missingId;
      }

      id = R.id.standby_image;
      View standbyImage = ViewBindings.findChildViewById(rootView, id);
      if (standbyImage == null) {
        break missingId;
      }
      // Any exception raised inside the nested bind propagates directly rather than through the
      // missingId message below.
      LayoutStandbyImageBinding binding_standbyImage = LayoutStandbyImageBinding.bind(standbyImage);

      return new ShoppingLiveViewerBinding((ConstraintLayout) rootView, landscapeBgStub, binding_standbyImage);
    }
    // getResourceName gives the package:type/entry form, e.g. ending in ":id/standby_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
