/*
 * Binds layout_user_action_landscape, exposing eight required views from a ConstraintLayout root
 * for the like, FAQ, coupon and chat controls. It carries the same ids and field types as
 * LayoutUserActionPortraitBinding, minus the profile and alarm views, so code handling either
 * orientation can use the same names. bind finds each view in field order and throws on the first
 * id it cannot resolve.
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
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_user_action_landscape.xml, in the form the build tools generate. */
public final class LayoutUserActionLandscapeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any widget under view_start_like satisfies the lookup.
   */
  @NonNull
  public final View viewStartLike;

  @NonNull
  public final TextView tvLikeCount;

  @NonNull
  public final LottieAnimationView viewLottieBottomLike;

  @NonNull
  public final ImageView ivFaq;

  @NonNull
  public final ImageView ivFaqDot;

  @NonNull
  public final ImageView ivCoupon;

  @NonNull
  public final TextView tvCouponCount;

  @NonNull
  public final ImageView ivStartChat;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private LayoutUserActionLandscapeBinding(@NonNull ConstraintLayout rootView, @NonNull View viewStartLike, @NonNull TextView tvLikeCount, @NonNull LottieAnimationView viewLottieBottomLike, @NonNull ImageView ivFaq, @NonNull ImageView ivFaqDot, @NonNull ImageView ivCoupon, @NonNull TextView tvCouponCount, @NonNull ImageView ivStartChat) {
    this.rootView = rootView;
    this.viewStartLike = viewStartLike;
    this.tvLikeCount = tvLikeCount;
    this.viewLottieBottomLike = viewLottieBottomLike;
    this.ivFaq = ivFaq;
    this.ivFaqDot = ivFaqDot;
    this.ivCoupon = ivCoupon;
    this.tvCouponCount = tvCouponCount;
    this.ivStartChat = ivStartChat;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutUserActionLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutUserActionLandscapeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated unattached first, so bind sees the same root whatever attachToParent is.
    View root = inflater.inflate(R.layout.layout_user_action_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutUserActionLandscapeBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups share one id variable. Its value at the break identifies the failing lookup,
    // and nothing after that point is searched.
    missingId: {
      id = R.id.view_start_like;
      View viewStartLike = ViewBindings.findChildViewById(rootView, id);
      if (viewStartLike == null) {
        break missingId;
      }

      id = R.id.tv_like_count;
      TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeCount == null) {
        break missingId;
      }

      id = R.id.view_lottie_bottom_like;
      // Assigning the generic result to LottieAnimationView adds a cast, so a non-Lottie view here
      // throws ClassCastException instead of reaching the missing-id branch.
      LottieAnimationView viewLottieBottomLike = ViewBindings.findChildViewById(rootView, id);
      if (viewLottieBottomLike == null) {
        break missingId;
      }

      id = R.id.iv_faq;
      ImageView ivFaq = ViewBindings.findChildViewById(rootView, id);
      if (ivFaq == null) {
        break missingId;
      }

      // Required like every other view here; there is no optional lookup, so a layout variant
      // without this id cannot be bound.
      id = R.id.iv_faq_dot;
      ImageView ivFaqDot = ViewBindings.findChildViewById(rootView, id);
      if (ivFaqDot == null) {
        break missingId;
      }

      id = R.id.iv_coupon;
      ImageView ivCoupon = ViewBindings.findChildViewById(rootView, id);
      if (ivCoupon == null) {
        break missingId;
      }

      id = R.id.tv_coupon_count;
      TextView tvCouponCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCouponCount == null) {
        break missingId;
      }

      id = R.id.iv_start_chat;
      ImageView ivStartChat = ViewBindings.findChildViewById(rootView, id);
      if (ivStartChat == null) {
        break missingId;
      }

      // All eight references are final after construction; rebinding needs a new call to bind.
      return new LayoutUserActionLandscapeBinding((ConstraintLayout) rootView, viewStartLike, tvLikeCount, viewLottieBottomLike, ivFaq, ivFaqDot, ivCoupon, tvCouponCount, ivStartChat);
    }
    // Example: if iv_coupon is missing, ivFaq and ivFaqDot have already been found, the
    // coupon-count and chat lookups are skipped, and the message names iv_coupon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
