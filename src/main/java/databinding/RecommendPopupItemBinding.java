/*
 * Binds the recommend popup item layout, a ConstraintLayout holding a thumbnail ImageView, a
 * CalreDexViewerContentsBadge and a TextView. The class name differs from the layout name it
 * inflates, so searching by layout name leads here through
 * R.layout.shopping_live_viewer_recommend_popup_item. bind checks the three children in order and
 * only then builds the binding.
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
import com.navercorp.android.selective.livecommerceviewer.ui.common.contents.CalreDexViewerContentsBadge;

/** The view binding of layout/shopping_live_viewer_recommend_popup_item.xml, in the form the build tools generate. */
public final class RecommendPopupItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final CalreDexViewerContentsBadge badge;

  @NonNull
  public final TextView textView;

  private RecommendPopupItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivThumb, @NonNull CalreDexViewerContentsBadge badge, @NonNull TextView textView) {
    this.rootView = rootView;
    this.ivThumb = ivThumb;
    this.badge = badge;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendPopupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added with addView, so parent must not be null in that
   * case.
   */
  @NonNull
  public static RecommendPopupItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.shopping_live_viewer_recommend_popup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendPopupItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_thumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.badge;
      // The generic lookup casts to the badge type on assignment; a view with this id of another
      // type throws ClassCastException.
      CalreDexViewerContentsBadge badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.text_view;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only once all three lookups are non-null; the cast of the root to ConstraintLayout
      // can still throw if the layout's root type changes.
      return new RecommendPopupItemBinding((ConstraintLayout) rootView, ivThumb, badge, textView);
    }
    // Names the first missing id, for example badge when the thumbnail exists but no view has
    // R.id.badge.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
