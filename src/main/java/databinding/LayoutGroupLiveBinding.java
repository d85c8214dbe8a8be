/*
 * Holds references to three TextViews inside a layout whose root is a ConstraintLayout. The
 * inflate overloads load the layout and call bind. bind resolves the title, viewer count and like
 * count views in that order and stops at the first one that is absent. The binding either comes
 * back complete or is never created.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_group_live.xml, in the form the build tools generate. */
public final class LayoutGroupLiveBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView viewerCountText;

  @NonNull
  public final TextView likeCountText;

  private LayoutGroupLiveBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull TextView viewerCountText, @NonNull TextView likeCountText) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.viewerCountText = viewerCountText;
    this.likeCountText = likeCountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGroupLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root
    // carries none until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGroupLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params; it is not attached at
    // this point.
    View root = inflater.inflate(R.layout.layout_group_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGroupLiveBinding bind(@NonNull View rootView) {
    int id;
    // The order of the lookups decides which id the exception reports. If both viewer_count_text
    // and like_count_text are missing, only viewer_count_text is named, because the block exits at
    // the first null.
    missingId: {
      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.viewer_count_text;
      TextView viewerCountText = ViewBindings.findChildViewById(rootView, id);
      if (viewerCountText == null) {
        break missingId;
      }

      id = R.id.like_count_text;
      TextView likeCountText = ViewBindings.findChildViewById(rootView, id);
      if (likeCountText == null) {
        break missingId;
      }

      // The ConstraintLayout cast fails with ClassCastException if bind is given some other root
      // view.
      return new LayoutGroupLiveBinding((ConstraintLayout) rootView, titleText, viewerCountText, likeCountText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
