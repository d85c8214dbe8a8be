/*
 * Binds external_product_banner into an object with its ConstraintLayout root and four children:
 * an image, a nested ConstraintLayout and two text views. The inflate overloads build the tree
 * detached, attach it on request, and defer to bind, which looks each child up by id in order and
 * throws NullPointerException naming the first absent one; a returned binding therefore has no
 * null fields.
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

/** The view binding of layout/external_product_banner.xml, in the form the build tools generate. */
public final class ExternalProductBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImage;

  /**
   * Nested ConstraintLayout, not the root; tvName and tvDescription are looked up from the root,
   * so bind finds them wherever they sit in the tree.
   */
  @NonNull
  public final ConstraintLayout layoutShoppingProductInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvDescription;

  private ExternalProductBannerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImage, @NonNull ConstraintLayout layoutShoppingProductInfo, @NonNull TextView tvName, @NonNull TextView tvDescription) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.layoutShoppingProductInfo = layoutShoppingProductInfo;
    this.tvName = tvName;
    this.tvDescription = tvDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternalProductBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternalProductBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is passed as false here even when true was requested; the parent is used only
    // for layout params, and the add happens next.
    View root = inflater.inflate(R.layout.external_product_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternalProductBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.layout_shopping_product_info;
      ConstraintLayout layoutShoppingProductInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutShoppingProductInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ExternalProductBannerBinding((ConstraintLayout) rootView, ivImage, layoutShoppingProductInfo, tvName, tvDescription);
    }
    // id holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
