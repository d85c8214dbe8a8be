/*
 * Wraps header_landscape as a binding with a ConstraintLayout root, five ImageViews and a title
 * TextView. Inflate creates the tree without attaching, adds it to the parent only when
 * attachToParent is true, and passes it to bind. Bind checks the six ids in field order, builds
 * the binding only if every one is found, and otherwise throws NullPointerException with the
 * resource name of the first missing view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/header_landscape.xml, in the form the build tools generate. */
public final class HeaderLandscapeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBackShortClip;

  @NonNull
  public final ImageView ivPip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivRotation;

  private HeaderLandscapeBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBackShortClip, @NonNull ImageView ivPip, @NonNull TextView tvTitle, @NonNull ImageView ivClose, @NonNull ImageView ivMore, @NonNull ImageView ivRotation) {
    this.rootView = rootView;
    this.ivBackShortClip = ivBackShortClip;
    this.ivPip = ivPip;
    this.tvTitle = tvTitle;
    this.ivClose = ivClose;
    this.ivMore = ivMore;
    this.ivRotation = ivRotation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderLandscapeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so layout params are taken from it, while attaching is left to the
    // explicit addView.
    View root = inflater.inflate(R.layout.header_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderLandscapeBinding bind(@NonNull View rootView) {
    int id;
    // Leaving the block by break skips the constructor; id at that moment is the view that was not
    // found.
    missingId: {
      id = R.id.iv_back_short_clip;
      ImageView ivBackShortClip = ViewBindings.findChildViewById(rootView, id);
      if (ivBackShortClip == null) {
        break missingId;
      }

      id = R.id.iv_pip;
      ImageView ivPip = ViewBindings.findChildViewById(rootView, id);
      if (ivPip == null) {
        break missingId;
      }

      // Only tv_title is a TextView; the other five lookups expect ImageViews, and a view of
      // another type under one of these ids fails with ClassCastException when the result is
      // assigned.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_rotation;
      ImageView ivRotation = ViewBindings.findChildViewById(rootView, id);
      if (ivRotation == null) {
        break missingId;
      }

      // Six found views plus the cast root; the cast throws ClassCastException if the root is not
      // a ConstraintLayout.
      return new HeaderLandscapeBinding((ConstraintLayout) rootView, ivBackShortClip, ivPip, tvTitle, ivClose, ivMore, ivRotation);
    }
    // Resolves the failing int id to its name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
