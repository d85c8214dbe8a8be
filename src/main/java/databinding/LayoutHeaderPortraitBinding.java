/*
 * Binds a header layout whose root is a ConstraintLayout. It exposes a Lottie animation view,
 * several ImageViews, a title TextView and two ViewStubs. It can be inflated directly or, as
 * LayoutHeaderBinding does, bound onto an already inflated include root. bind resolves eleven
 * children one by one; the first absent id aborts with a NullPointerException naming it. Field
 * order, constructor parameter order and lookup order all match, so adding a view means changing
 * all three consistently.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_header_portrait.xml, in the form the build tools generate. */
public final class LayoutHeaderPortraitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LottieAnimationView, so the view with this id must be that class or a subclass.
   * Otherwise the assignment inside bind fails with ClassCastException, since findChildViewById
   * returns the caller's requested type by an unchecked cast.
   */
  @NonNull
  public final LottieAnimationView lottieSeasonalServiceLogo;

  @NonNull
  public final ImageView ivServiceLogo;

  @NonNull
  public final ImageView ivRecommend;

  @NonNull
  public final ImageView ivBackShortClip;

  @NonNull
  public final ImageView ivPip;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivRotation;

  /**
   * Both stubs stay in the hierarchy until something inflates them. These fields keep pointing at
   * the stub objects even after that, so the inflated tooltip views must be taken from
   * ViewStub.inflate.
   */
  @NonNull
  public final ViewStub viewStubLandscapeTooltip;

  @NonNull
  public final ViewStub viewStubRelatedLiveTooltip;

  private LayoutHeaderPortraitBinding(@NonNull ConstraintLayout rootView, @NonNull LottieAnimationView lottieSeasonalServiceLogo, @NonNull ImageView ivServiceLogo, @NonNull ImageView ivRecommend, @NonNull ImageView ivBackShortClip, @NonNull ImageView ivPip, @NonNull ImageView ivClose, @NonNull TextView tvTitle, @NonNull ImageView ivMore, @NonNull ImageView ivRotation, @NonNull ViewStub viewStubLandscapeTooltip, @NonNull ViewStub viewStubRelatedLiveTooltip) {
    this.rootView = rootView;
    this.lottieSeasonalServiceLogo = lottieSeasonalServiceLogo;
    this.ivServiceLogo = ivServiceLogo;
    this.ivRecommend = ivRecommend;
    this.ivBackShortClip = ivBackShortClip;
    this.ivPip = ivPip;
    this.ivClose = ivClose;
    this.tvTitle = tvTitle;
    this.ivMore = ivMore;
    this.ivRotation = ivRotation;
    this.viewStubLandscapeTooltip = viewStubLandscapeTooltip;
    this.viewStubRelatedLiveTooltip = viewStubRelatedLiveTooltip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHeaderPortraitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attachToRoot false even when attaching is wanted. The manual
    // addView below then adds it, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_header_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeaderPortraitBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run top to bottom, and id is reassigned before each one. The value left in id at a
      // break is always the first child that could not be found; for example, a missing iv_pip is
      // reported even if later views are also absent.
      id = R.id.lottie_seasonal_service_logo;
      LottieAnimationView lottieSeasonalServiceLogo = ViewBindings.findChildViewById(rootView, id);
      if (lottieSeasonalServiceLogo == null) {
        break missingId;
      }

      id = R.id.iv_service_logo;
      ImageView ivServiceLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivServiceLogo == null) {
        break missingId;
      }

      id = R.id.iv_recommend;
      ImageView ivRecommend = ViewBindings.findChildViewById(rootView, id);
      if (ivRecommend == null) {
        break missingId;
      }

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

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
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

      // ViewStubs are found like any other child, but only while they have not yet been inflated.
      id = R.id.view_stub_landscape_tooltip;
      ViewStub viewStubLandscapeTooltip = ViewBindings.findChildViewById(rootView, id);
      if (viewStubLandscapeTooltip == null) {
        break missingId;
      }

      id = R.id.view_stub_related_live_tooltip;
      ViewStub viewStubRelatedLiveTooltip = ViewBindings.findChildViewById(rootView, id);
      if (viewStubRelatedLiveTooltip == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout; the constructor stores every found reference
      // unchanged.
      return new LayoutHeaderPortraitBinding((ConstraintLayout) rootView, lottieSeasonalServiceLogo, ivServiceLogo, ivRecommend, ivBackShortClip, ivPip, ivClose, tvTitle, ivMore, ivRotation, viewStubLandscapeTooltip, viewStubRelatedLiveTooltip);
    }
    // Runs only after a break. getResourceName turns the numeric id into the resource name shown
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
