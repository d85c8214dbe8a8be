/*
 * Binds the highlight item layout: a ConstraintLayout with a thumbnail, a source type icon, an
 * index time text and a message text. The class name differs from the item_highlight layout it
 * inflates. inflate produces the view tree, and bind looks up the four children in order. It
 * builds the binding only if all of them are found and otherwise throws with the name of the first
 * missing id.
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

/** The view binding of layout/item_highlight.xml, in the form the build tools generate. */
public final class ReplayHighlightItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final ImageView ivSourceType;

  @NonNull
  public final TextView tvIndexTime;

  @NonNull
  public final TextView tvMessage;

  private ReplayHighlightItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivThumbnail, @NonNull ImageView ivSourceType, @NonNull TextView tvIndexTime, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.ivThumbnail = ivThumbnail;
    this.ivSourceType = ivSourceType;
    this.tvIndexTime = tvIndexTime;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplayHighlightItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReplayHighlightItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout parameters during inflation; the root is attached afterward only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_highlight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * For example, if iv_thumbnail and iv_source_type are found but tv_index_time is not, id holds
   * R.id.tv_index_time at the break and the exception names it; tv_message is then never looked
   * up.
   */
  @NonNull
  public static ReplayHighlightItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.iv_source_type;
      ImageView ivSourceType = ViewBindings.findChildViewById(rootView, id);
      if (ivSourceType == null) {
        break missingId;
      }

      id = R.id.tv_index_time;
      TextView tvIndexTime = ViewBindings.findChildViewById(rootView, id);
      if (tvIndexTime == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after all four lookups, so a wrong root type shows up
      // as ClassCastException.
      return new ReplayHighlightItemBinding((ConstraintLayout) rootView, ivThumbnail, ivSourceType, tvIndexTime, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
