/*
 * Binds the product detail screen: a back button, a RecyclerView of detail rows, error texts with
 * a retry label, two ConstraintLayout Groups, a nested purchase section and a loading animation
 * view. inflate builds the tree and passes it to bind, which finds each child in order. The
 * purchase section is found as a plain View and handed to LayoutPurchaseBinding.bind, so its field
 * holds that nested binding rather than the view itself. All ten children must be present for a
 * binding to exist.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/product_detail.xml, in the form the build tools generate. */
public final class ProductDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RecyclerView rvListProductDetail;

  @NonNull
  public final TextView tvErrorTitle;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvErrorRetry;

  /**
   * A ConstraintLayout Group; its visibility setting is applied to the views it references in the
   * layout.
   */
  @NonNull
  public final Group errorGroup;

  @NonNull
  public final Group groupPurchase;

  /**
   * Holds the result of LayoutPurchaseBinding.bind on the view found under layout_purchase, not
   * that view itself.
   */
  @NonNull
  public final LayoutPurchaseBinding layoutPurchase;

  @NonNull
  public final LottieAnimationView viewLoading;

  private ProductDetailBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBack, @NonNull RecyclerView rvListProductDetail, @NonNull TextView tvErrorTitle, @NonNull TextView tvErrorMessage, @NonNull TextView tvErrorRetry, @NonNull Group errorGroup, @NonNull Group groupPurchase, @NonNull LayoutPurchaseBinding layoutPurchase, @NonNull LottieAnimationView viewLoading) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvListProductDetail = rvListProductDetail;
    this.tvErrorTitle = tvErrorTitle;
    this.tvErrorMessage = tvErrorMessage;
    this.tvErrorRetry = tvErrorRetry;
    this.errorGroup = errorGroup;
    this.groupPurchase = groupPurchase;
    this.layoutPurchase = layoutPurchase;
    this.viewLoading = viewLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * As in the other bindings, passing true for attachToParent with a null parent fails at addView.
   */
  @NonNull
  public static ProductDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.product_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductDetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rv_list_product_detail;
      RecyclerView rvListProductDetail = ViewBindings.findChildViewById(rootView, id);
      if (rvListProductDetail == null) {
        break missingId;
      }

      id = R.id.tv_error_title;
      TextView tvErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTitle == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_error_retry;
      TextView tvErrorRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorRetry == null) {
        break missingId;
      }

      id = R.id.error_group;
      Group errorGroup = ViewBindings.findChildViewById(rootView, id);
      if (errorGroup == null) {
        break missingId;
      }

      id = R.id.group_purchase;
      Group groupPurchase = ViewBindings.findChildViewById(rootView, id);
      if (groupPurchase == null) {
        break missingId;
      }

      id = R.id.layout_purchase;
      // Typed as a plain View because only its presence is checked here; typed access comes from
      // the nested binding created next.
      View layoutPurchase = ViewBindings.findChildViewById(rootView, id);
      if (layoutPurchase == null) {
        break missingId;
      }
      // Runs before view_loading is looked up, so anything thrown by the nested bind leaves this
      // method before view_loading is checked.
      LayoutPurchaseBinding binding_layoutPurchase = LayoutPurchaseBinding.bind(layoutPurchase);

      id = R.id.view_loading;
      LottieAnimationView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      // Stores the nested binding, not the raw layoutPurchase view, in the new instance; the root
      // is cast to ConstraintLayout at this point.
      return new ProductDetailBinding((ConstraintLayout) rootView, ivBack, rvListProductDetail, tvErrorTitle, tvErrorMessage, tvErrorRetry, errorGroup, groupPurchase, binding_layoutPurchase, viewLoading);
    }
    // Only a break reaches here, with id naming the first of the ten lookups that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
