/*
 * Binds a rewards layout: a LinearLayout root with an image, two ConstraintLayout groups, two
 * Lottie animation views, two count texts and two completion images. bind checks the nine ids in
 * the order written below and builds the binding only when all of them are found. The first absent
 * one ends construction with its resource name in a NullPointerException. Every field is final and
 * non-null, so a caller holding a binding can use the fields without checks.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/short_clip_rewards.xml, in the form the build tools generate. */
public final class ShortClipRewardsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRewardsNaverLogin;

  @NonNull
  public final ConstraintLayout clRewardsWatching;

  @NonNull
  public final LottieAnimationView lottieViewPoint;

  @NonNull
  public final TextView pageViewCount;

  @NonNull
  public final ImageView ivRewardsWatchingPointComplete;

  @NonNull
  public final ConstraintLayout clRewardsProduct;

  @NonNull
  public final LottieAnimationView lottieProduct;

  @NonNull
  public final TextView productClickCount;

  @NonNull
  public final ImageView ivRewardsProductPointComplete;

  private ShortClipRewardsBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivRewardsNaverLogin, @NonNull ConstraintLayout clRewardsWatching, @NonNull LottieAnimationView lottieViewPoint, @NonNull TextView pageViewCount, @NonNull ImageView ivRewardsWatchingPointComplete, @NonNull ConstraintLayout clRewardsProduct, @NonNull LottieAnimationView lottieProduct, @NonNull TextView productClickCount, @NonNull ImageView ivRewardsProductPointComplete) {
    this.rootView = rootView;
    this.ivRewardsNaverLogin = ivRewardsNaverLogin;
    this.clRewardsWatching = clRewardsWatching;
    this.lottieViewPoint = lottieViewPoint;
    this.pageViewCount = pageViewCount;
    this.ivRewardsWatchingPointComplete = ivRewardsWatchingPointComplete;
    this.clRewardsProduct = clRewardsProduct;
    this.lottieProduct = lottieProduct;
    this.productClickCount = productClickCount;
    this.ivRewardsProductPointComplete = ivRewardsProductPointComplete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortClipRewardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortClipRewardsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root's type must be LinearLayout, the type bind casts to; a layout whose root is another
    // class fails at that cast.
    View root = inflater.inflate(R.layout.short_clip_rewards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortClipRewardsBinding bind(@NonNull View rootView) {
    // Set to each id just before its lookup, so after a break it names the view that was missing,
    // not the last one found.
    int id;
    missingId: {
      id = R.id.iv_rewards_naver_login;
      ImageView ivRewardsNaverLogin = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardsNaverLogin == null) {
        break missingId;
      }

      id = R.id.cl_rewards_watching;
      // This ConstraintLayout is a group below the LinearLayout root, never the root itself,
      // because lookups skip rootView.
      ConstraintLayout clRewardsWatching = ViewBindings.findChildViewById(rootView, id);
      if (clRewardsWatching == null) {
        break missingId;
      }

      id = R.id.lottie_view_point;
      // Binding only takes the reference; nothing here loads or starts the animation.
      LottieAnimationView lottieViewPoint = ViewBindings.findChildViewById(rootView, id);
      if (lottieViewPoint == null) {
        break missingId;
      }

      id = R.id.page_view_count;
      TextView pageViewCount = ViewBindings.findChildViewById(rootView, id);
      if (pageViewCount == null) {
        break missingId;
      }

      id = R.id.iv_rewards_watching_point_complete;
      ImageView ivRewardsWatchingPointComplete = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardsWatchingPointComplete == null) {
        break missingId;
      }

      id = R.id.cl_rewards_product;
      ConstraintLayout clRewardsProduct = ViewBindings.findChildViewById(rootView, id);
      if (clRewardsProduct == null) {
        break missingId;
      }

      id = R.id.lottie_product;
      LottieAnimationView lottieProduct = ViewBindings.findChildViewById(rootView, id);
      if (lottieProduct == null) {
        break missingId;
      }

      id = R.id.product_click_count;
      TextView productClickCount = ViewBindings.findChildViewById(rootView, id);
      if (productClickCount == null) {
        break missingId;
      }

      id = R.id.iv_rewards_product_point_complete;
      ImageView ivRewardsProductPointComplete = ViewBindings.findChildViewById(rootView, id);
      if (ivRewardsProductPointComplete == null) {
        break missingId;
      }

      // The arguments must match the constructor's parameter order exactly. Several parameters
      // share a type (three ImageViews, two ConstraintLayouts, two Lottie views, two TextViews),
      // so a swap would still compile but put the wrong view in a field.
      return new ShortClipRewardsBinding((LinearLayout) rootView, ivRewardsNaverLogin, clRewardsWatching, lottieViewPoint, pageViewCount, ivRewardsWatchingPointComplete, clRewardsProduct, lottieProduct, productClickCount, ivRewardsProductPointComplete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if lottie_product is absent, the six lookups before it succeed and id is left at
    // R.id.lottie_product, so the message carries that name. The last two ids are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
