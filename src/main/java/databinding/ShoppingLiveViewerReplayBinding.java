/*
 * Binds the shopping_live_viewer_replay layout under a ConstraintLayout root. It holds sixteen
 * children: plain views, two CalreDexViewerToolTipViews, a ViewStub, and five included layouts,
 * each wrapped in its own binding. inflate creates the tree and passes the root to bind. bind
 * walks the ids in a fixed order, binding each include as soon as it is found, and either builds
 * the binding with every view or throws naming the first missing id. Because the includes are
 * bound in between lookups, a failure inside one can surface before later ids are checked.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.CalreDexViewerToolTipView;

/** The view binding of layout/shopping_live_viewer_replay.xml, in the form the build tools generate. */
public final class ShoppingLiveViewerReplayBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts to ConstraintLayout without checking, so a root of another
   * type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LayoutReplayUserActionBinding layoutUserAction;

  @NonNull
  public final LayoutReplayHeaderBinding layoutHeader;

  @NonNull
  public final CalreDexViewerToolTipView viewRecommendTip;

  @NonNull
  public final CalreDexViewerToolTipView viewAlarmTip;

  @NonNull
  public final CardView layoutLiveViewerLayerNotice;

  @NonNull
  public final AppCompatImageView ivPromotion;

  @NonNull
  public final LayoutReplayHeadsUpBinding layoutReplayHeadsUp;

  @NonNull
  public final TextView tvBlind;

  @NonNull
  public final Space spaceForStatusBar;

  @NonNull
  public final Space spaceForBottom;

  @NonNull
  public final LayoutTopBadgeBinding layoutTopBadge;

  @NonNull
  public final LayoutLiveLikeLottieBinding layoutLiveLikeLottie;

  @NonNull
  public final TextView tvIncreaseLike;

  @NonNull
  public final LottieAnimationView viewLottieNudge;

  @NonNull
  public final ImageView ivWatermark;

  /**
   * References the ViewStub itself, not its inflated content. After the stub is inflated it is
   * replaced in the hierarchy, so the content must be taken from the stub's inflate() result.
   */
  @NonNull
  public final ViewStub brandDayLanding;

  private ShoppingLiveViewerReplayBinding(@NonNull ConstraintLayout rootView, @NonNull LayoutReplayUserActionBinding layoutUserAction, @NonNull LayoutReplayHeaderBinding layoutHeader, @NonNull CalreDexViewerToolTipView viewRecommendTip, @NonNull CalreDexViewerToolTipView viewAlarmTip, @NonNull CardView layoutLiveViewerLayerNotice, @NonNull AppCompatImageView ivPromotion, @NonNull LayoutReplayHeadsUpBinding layoutReplayHeadsUp, @NonNull TextView tvBlind, @NonNull Space spaceForStatusBar, @NonNull Space spaceForBottom, @NonNull LayoutTopBadgeBinding layoutTopBadge, @NonNull LayoutLiveLikeLottieBinding layoutLiveLikeLottie, @NonNull TextView tvIncreaseLike, @NonNull LottieAnimationView viewLottieNudge, @NonNull ImageView ivWatermark, @NonNull ViewStub brandDayLanding) {
    this.rootView = rootView;
    this.layoutUserAction = layoutUserAction;
    this.layoutHeader = layoutHeader;
    this.viewRecommendTip = viewRecommendTip;
    this.viewAlarmTip = viewAlarmTip;
    this.layoutLiveViewerLayerNotice = layoutLiveViewerLayerNotice;
    this.ivPromotion = ivPromotion;
    this.layoutReplayHeadsUp = layoutReplayHeadsUp;
    this.tvBlind = tvBlind;
    this.spaceForStatusBar = spaceForStatusBar;
    this.spaceForBottom = spaceForBottom;
    this.layoutTopBadge = layoutTopBadge;
    this.layoutLiveLikeLottie = layoutLiveLikeLottie;
    this.tvIncreaseLike = tvIncreaseLike;
    this.viewLottieNudge = viewLottieNudge;
    this.ivWatermark = ivWatermark;
    this.brandDayLanding = brandDayLanding;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLiveViewerReplayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and no container layout params are applied; the caller
    // must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLiveViewerReplayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches, so it returns the inflated root needed by bind, while a
    // non-null parent supplies layout params. attachToParent true with a null parent makes addView
    // throw.
    View root = inflater.inflate(R.layout.shopping_live_viewer_replay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLiveViewerReplayBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id searched last, so a break leaves it naming the first missing view.
    // Every lookup after that point is skipped.
    missingId: {
      id = R.id.layout_user_action;
      // Included layouts come back as a plain View; their inner views are resolved by the nested
      // binding's bind.
      View layoutUserAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserAction == null) {
        break missingId;
      }
      // The nested bind runs before layout_header is looked up. An exception it throws propagates
      // directly, skips the missingId message, and hides any later missing ids.
      LayoutReplayUserActionBinding binding_layoutUserAction = LayoutReplayUserActionBinding.bind(layoutUserAction);

      id = R.id.layout_header;
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      LayoutReplayHeaderBinding binding_layoutHeader = LayoutReplayHeaderBinding.bind(layoutHeader);

      id = R.id.view_recommend_tip;
      // The declared type fixes the cast of the generic lookup. Two fields share this type and
      // differ only by id, so swapping the ids compiles but binds the wrong tooltips.
      CalreDexViewerToolTipView viewRecommendTip = ViewBindings.findChildViewById(rootView, id);
      if (viewRecommendTip == null) {
        break missingId;
      }

      id = R.id.view_alarm_tip;
      CalreDexViewerToolTipView viewAlarmTip = ViewBindings.findChildViewById(rootView, id);
      if (viewAlarmTip == null) {
        break missingId;
      }

      id = R.id.layout_live_viewer_layer_notice;
      CardView layoutLiveViewerLayerNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveViewerLayerNotice == null) {
        break missingId;
      }

      id = R.id.iv_promotion;
      AppCompatImageView ivPromotion = ViewBindings.findChildViewById(rootView, id);
      if (ivPromotion == null) {
        break missingId;
      }

      id = R.id.layout_replay_heads_up;
      View layoutReplayHeadsUp = ViewBindings.findChildViewById(rootView, id);
      if (layoutReplayHeadsUp == null) {
        break missingId;
      }
      LayoutReplayHeadsUpBinding binding_layoutReplayHeadsUp = LayoutReplayHeadsUpBinding.bind(layoutReplayHeadsUp);

      id = R.id.tv_blind;
      TextView tvBlind = ViewBindings.findChildViewById(rootView, id);
      if (tvBlind == null) {
        break missingId;
      }

      id = R.id.space_for_status_bar;
      // Two Space views follow in sequence, distinguished only by id.
      Space spaceForStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceForStatusBar == null) {
        break missingId;
      }

      id = R.id.space_for_bottom;
      Space spaceForBottom = ViewBindings.findChildViewById(rootView, id);
      if (spaceForBottom == null) {
        break missingId;
      }

      id = R.id.layout_top_badge;
      View layoutTopBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopBadge == null) {
        break missingId;
      }
      LayoutTopBadgeBinding binding_layoutTopBadge = LayoutTopBadgeBinding.bind(layoutTopBadge);

      id = R.id.layout_live_like_lottie;
      View layoutLiveLikeLottie = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveLikeLottie == null) {
        break missingId;
      }
      LayoutLiveLikeLottieBinding binding_layoutLiveLikeLottie = LayoutLiveLikeLottieBinding.bind(layoutLiveLikeLottie);

      id = R.id.tv_increase_like;
      TextView tvIncreaseLike = ViewBindings.findChildViewById(rootView, id);
      if (tvIncreaseLike == null) {
        break missingId;
      }

      id = R.id.view_lottie_nudge;
      // A view with this id but another class fails the cast here with ClassCastException instead
      // of breaking to missingId.
      LottieAnimationView viewLottieNudge = ViewBindings.findChildViewById(rootView, id);
      if (viewLottieNudge == null) {
        break missingId;
      }

      id = R.id.iv_watermark;
      ImageView ivWatermark = ViewBindings.findChildViewById(rootView, id);
      if (ivWatermark == null) {
        break missingId;
      }

      id = R.id.brand_day_landing;
      // Looked up last, so brand_day_landing is reported missing only when every earlier view and
      // all five includes were resolved.
      ViewStub brandDayLanding = ViewBindings.findChildViewById(rootView, id);
      if (brandDayLanding == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters. Several share a type (two
      // tooltips, two Spaces, two TextViews), so a swap would compile yet bind the wrong views to
      // fields.
      return new ShoppingLiveViewerReplayBinding((ConstraintLayout) rootView, binding_layoutUserAction, binding_layoutHeader, viewRecommendTip, viewAlarmTip, layoutLiveViewerLayerNotice, ivPromotion, binding_layoutReplayHeadsUp, tvBlind, spaceForStatusBar, spaceForBottom, binding_layoutTopBadge, binding_layoutLiveLikeLottie, tvIncreaseLike, viewLottieNudge, ivWatermark, brandDayLanding);
    }
    // getResourceName yields the package:type/entry form, so a missing tv_blind gives a message
    // ending in ":id/tv_blind".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
