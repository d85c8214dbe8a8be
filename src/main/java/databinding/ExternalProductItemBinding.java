/*
 * Holds the views of external_product_item: a ConstraintLayout root, three ImageViews, a nested
 * ConstraintLayout and three TextViews for name, discount percent and price. Inflation always runs
 * detached and then goes through bind, so both inflate overloads and direct bind calls share one
 * check. Bind resolves the seven ids in field order and constructs the binding only after all
 * succeed; the first missing id ends the search with a NullPointerException carrying its resource
 * name.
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

/** The view binding of layout/external_product_item.xml, in the form the build tools generate. */
public final class ExternalProductItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivImage;

  /**
   * Required like every other field; a layout variant without iv_shadow cannot be bound by this
   * class.
   */
  @NonNull
  public final ImageView ivShadow;

  @NonNull
  public final ImageView ivItemPlay;

  @NonNull
  public final ConstraintLayout layoutShoppingProductInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvDiscountPercent;

  @NonNull
  public final TextView tvPrice;

  private ExternalProductItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivImage, @NonNull ImageView ivShadow, @NonNull ImageView ivItemPlay, @NonNull ConstraintLayout layoutShoppingProductInfo, @NonNull TextView tvName, @NonNull TextView tvDiscountPercent, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.ivShadow = ivShadow;
    this.ivItemPlay = ivItemPlay;
    this.layoutShoppingProductInfo = layoutShoppingProductInfo;
    this.tvName = tvName;
    this.tvDiscountPercent = tvDiscountPercent;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternalProductItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExternalProductItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation: the parent supplies layout params only, and the manual addView below
    // attaches when asked.
    View root = inflater.inflate(R.layout.external_product_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternalProductItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw below; for example, if iv_image and iv_shadow exist but
    // iv_item_play does not, only the first two were found and the exception names iv_item_play.
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_shadow;
      ImageView ivShadow = ViewBindings.findChildViewById(rootView, id);
      if (ivShadow == null) {
        break missingId;
      }

      id = R.id.iv_item_play;
      ImageView ivItemPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivItemPlay == null) {
        break missingId;
      }

      // The same id, layout_shopping_product_info, is bound by ExternalProductBannerBinding; each
      // binding searches only its own root, so the two never mix.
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

      id = R.id.tv_discount_percent;
      TextView tvDiscountPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountPercent == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      // Root cast to ConstraintLayout; a different root type throws ClassCastException after all
      // lookups passed.
      return new ExternalProductItemBinding((ConstraintLayout) rootView, ivImage, ivShadow, ivItemPlay, layoutShoppingProductInfo, tvName, tvDiscountPercent, tvPrice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
