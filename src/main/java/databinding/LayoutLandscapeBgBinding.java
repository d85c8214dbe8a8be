/*
 * Gives typed access to the single background ImageView of a layout rooted in a FrameLayout. The
 * inflate overloads load the layout and delegate to bind, which checks that the image view exists
 * and wraps it together with the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_landscape_bg.xml, in the form the build tools generate. */
public final class LayoutLandscapeBgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivLandscapeBg;

  private LayoutLandscapeBgBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivLandscapeBg) {
    this.rootView = rootView;
    this.ivLandscapeBg = ivLandscapeBg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLandscapeBgBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is inflated without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLandscapeBgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_landscape_bg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLandscapeBgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With one required child there is one possible failure; if iv_landscape_bg is absent, the
      // exception message names it.
      id = R.id.iv_landscape_bg;
      ImageView ivLandscapeBg = ViewBindings.findChildViewById(rootView, id);
      if (ivLandscapeBg == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new LayoutLandscapeBgBinding((FrameLayout) rootView, ivLandscapeBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
