/*
 * Binds the purchase layout, rooted in a ConstraintLayout, and exposes ten children: TextViews,
 * ImageViews, a ConstraintLayout Group and a LinearLayout. Both inflate overloads hand the
 * inflated root to bind. bind checks each id in a fixed order and throws a NullPointerException
 * naming the first one it cannot find. Only after all ten are found does it call the private
 * constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_purchase.xml, in the form the build tools generate. */
public final class LayoutPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvProductCount;

  @NonNull
  public final TextView tvTotalPrice;

  @NonNull
  public final ImageView ivTotalPriceInfo;

  /**
   * A ConstraintLayout Group is a helper that applies its visibility and elevation to the views it
   * references. Setting visibility here therefore affects several views at once, not just one.
   */
  @NonNull
  public final Group grProductCountAndPrice;

  /**
   * This LinearLayout is a container found by id; the cart and gift views are resolved separately
   * by their own ids below, even if they sit inside it.
   */
  @NonNull
  public final LinearLayout layoutCartGift;

  @NonNull
  public final TextView tvCart;

  @NonNull
  public final ImageView ivCartDivider;

  @NonNull
  public final TextView tvGift;

  @NonNull
  public final TextView tvPurchase;

  @NonNull
  public final TextView tvOutOfStock;

  private LayoutPurchaseBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvProductCount, @NonNull TextView tvTotalPrice, @NonNull ImageView ivTotalPriceInfo, @NonNull Group grProductCountAndPrice, @NonNull LinearLayout layoutCartGift, @NonNull TextView tvCart, @NonNull ImageView ivCartDivider, @NonNull TextView tvGift, @NonNull TextView tvPurchase, @NonNull TextView tvOutOfStock) {
    this.rootView = rootView;
    this.tvProductCount = tvProductCount;
    this.tvTotalPrice = tvTotalPrice;
    this.ivTotalPriceInfo = ivTotalPriceInfo;
    this.grProductCountAndPrice = grProductCountAndPrice;
    this.layoutCartGift = layoutCartGift;
    this.tvCart = tvCart;
    this.ivCartDivider = ivCartDivider;
    this.tvGift = tvGift;
    this.tvPurchase = tvPurchase;
    this.tvOutOfStock = tvOutOfStock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPurchaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is given only for layout params, so a null parent with attachToParent true fails
    // on addView.
    View root = inflater.inflate(R.layout.layout_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPurchaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step sets id and then searches, so the id held at any break is the failing one. For
      // example, if tv_total_price is absent, the lookups stop there and the message names it,
      // whatever happens with the later eight.
      id = R.id.tv_product_count;
      TextView tvProductCount = ViewBindings.findChildViewById(rootView, id);
      if (tvProductCount == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      id = R.id.iv_total_price_info;
      ImageView ivTotalPriceInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivTotalPriceInfo == null) {
        break missingId;
      }

      // The Group is looked up like a normal view; it must carry this id in the layout or bind
      // stops here.
      id = R.id.gr_product_count_and_price;
      Group grProductCountAndPrice = ViewBindings.findChildViewById(rootView, id);
      if (grProductCountAndPrice == null) {
        break missingId;
      }

      id = R.id.layout_cart_gift;
      LinearLayout layoutCartGift = ViewBindings.findChildViewById(rootView, id);
      if (layoutCartGift == null) {
        break missingId;
      }

      id = R.id.tv_cart;
      TextView tvCart = ViewBindings.findChildViewById(rootView, id);
      if (tvCart == null) {
        break missingId;
      }

      id = R.id.iv_cart_divider;
      ImageView ivCartDivider = ViewBindings.findChildViewById(rootView, id);
      if (ivCartDivider == null) {
        break missingId;
      }

      id = R.id.tv_gift;
      TextView tvGift = ViewBindings.findChildViewById(rootView, id);
      if (tvGift == null) {
        break missingId;
      }

      id = R.id.tv_purchase;
      TextView tvPurchase = ViewBindings.findChildViewById(rootView, id);
      if (tvPurchase == null) {
        break missingId;
      }

      id = R.id.tv_out_of_stock;
      TextView tvOutOfStock = ViewBindings.findChildViewById(rootView, id);
      if (tvOutOfStock == null) {
        break missingId;
      }

      // The argument order must follow the constructor signature exactly, since several parameters
      // share the TextView or ImageView type and a swap would still compile.
      return new LayoutPurchaseBinding((ConstraintLayout) rootView, tvProductCount, tvTotalPrice, ivTotalPriceInfo, grProductCountAndPrice, layoutCartGift, tvCart, ivCartDivider, tvGift, tvPurchase, tvOutOfStock);
    }
    // getResourceName needs the root's Resources; the name it returns makes up the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
