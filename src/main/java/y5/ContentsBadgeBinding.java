/*
 * Binds the contents badge layout: a LinearLayout root holding a Lottie badge and a viewer-count
 * text. inflate creates the view and hands it to bind. bind looks up each required child by id,
 * and if one is absent it throws with that id's resource name, so a binding that is returned
 * always has all its views.
 */
package y5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/contents_badge.xml, in the form the build tools generate. */
public final class ContentsBadgeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LottieAnimationView badge;

  @NonNull
  public final TextView tvViewerCount;

  private ContentsBadgeBinding(@NonNull LinearLayout rootView, @NonNull LottieAnimationView badge, @NonNull TextView tvViewerCount) {
    this.rootView = rootView;
    this.badge = badge;
    this.tvViewerCount = tvViewerCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentsBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentsBadgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached and added afterwards only when asked; attachToParent true
    // needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.contents_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentsBadgeBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up, so the throw after the block names the
    // view that was missing.
    int id;
    missingId: {
      id = R.id.badge;
      LottieAnimationView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.tv_viewer_count;
      TextView tvViewerCount = ViewBindings.findChildViewById(rootView, id);
      if (tvViewerCount == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of another type fails here with a
      // ClassCastException.
      return new ContentsBadgeBinding((LinearLayout) rootView, badge, tvViewerCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
