/*
 * Binds the main viewer layout. It combines direct views (a notice card, promotion images and a
 * promotion group, an anchor Space, three tooltips) with four included sub-layouts that are
 * exposed as their own binding objects. bind walks the ids in a fixed order. For each include it
 * first finds the include's root view and then wraps it with that layout's binding class, so
 * fields like groupLive give typed access one level deeper. Any id missing at this level ends
 * construction with an exception, and the finished binding never changes.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip.CalreDexViewerToolTipView;

/** The view binding of layout/viewer_layout.xml, in the form the build tools generate. */
public final class ViewerLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the included layout's binding, not its root view; the root is reached through that
   * binding's getRoot.
   */
  @NonNull
  public final LayoutGroupLiveBinding groupLive;

  @NonNull
  public final CardView layoutLiveViewerLayerNotice;

  @NonNull
  public final LayoutUserActionBinding layoutUserAction;

  @NonNull
  public final AppCompatImageView ivPromotion;

  @NonNull
  public final AppCompatImageView ivPromotionParticle;

  @NonNull
  public final Space promotionTopAnchor;

  @NonNull
  public final ConstraintLayout clPromotionLayout;

  @NonNull
  public final LayoutTopAnchorBinding topAnchorLayout;

  /**
   * The three tooltips share one type and differ only by id, so the constructor's argument order
   * is what keeps each field on its own view.
   */
  @NonNull
  public final CalreDexViewerToolTipView tooltipRecommend;

  @NonNull
  public final CalreDexViewerToolTipView tooltipRebate;

  @NonNull
  public final CalreDexViewerToolTipView tooltipAlarm;

  @NonNull
  public final LayoutHeaderBinding layoutHeader;

  private ViewerLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull LayoutGroupLiveBinding groupLive, @NonNull CardView layoutLiveViewerLayerNotice, @NonNull LayoutUserActionBinding layoutUserAction, @NonNull AppCompatImageView ivPromotion, @NonNull AppCompatImageView ivPromotionParticle, @NonNull Space promotionTopAnchor, @NonNull ConstraintLayout clPromotionLayout, @NonNull LayoutTopAnchorBinding topAnchorLayout, @NonNull CalreDexViewerToolTipView tooltipRecommend, @NonNull CalreDexViewerToolTipView tooltipRebate, @NonNull CalreDexViewerToolTipView tooltipAlarm, @NonNull LayoutHeaderBinding layoutHeader) {
    this.rootView = rootView;
    this.groupLive = groupLive;
    this.layoutLiveViewerLayerNotice = layoutLiveViewerLayerNotice;
    this.layoutUserAction = layoutUserAction;
    this.ivPromotion = ivPromotion;
    this.ivPromotionParticle = ivPromotionParticle;
    this.promotionTopAnchor = promotionTopAnchor;
    this.clPromotionLayout = clPromotionLayout;
    this.topAnchorLayout = topAnchorLayout;
    this.tooltipRecommend = tooltipRecommend;
    this.tooltipRebate = tooltipRebate;
    this.tooltipAlarm = tooltipAlarm;
    this.layoutHeader = layoutHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so the inflater returns the viewer layout's root itself. With true it would
    // return the parent, and the cast in bind would then hit the wrong view.
    View root = inflater.inflate(R.layout.viewer_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.group_live;
      // An include is looked up as a plain View, because only its root's id is known at this
      // level; the nested binding gives its children their types.
      View groupLive = ViewBindings.findChildViewById(rootView, id);
      if (groupLive == null) {
        break missingId;
      }
      // Wrapping happens right after the null check, so the nested binding's lookups run in the
      // middle of this sequence, before layout_live_viewer_layer_notice is checked.
      LayoutGroupLiveBinding binding_groupLive = LayoutGroupLiveBinding.bind(groupLive);

      id = R.id.layout_live_viewer_layer_notice;
      CardView layoutLiveViewerLayerNotice = ViewBindings.findChildViewById(rootView, id);
      if (layoutLiveViewerLayerNotice == null) {
        break missingId;
      }

      id = R.id.layout_user_action;
      View layoutUserAction = ViewBindings.findChildViewById(rootView, id);
      if (layoutUserAction == null) {
        break missingId;
      }
      LayoutUserActionBinding binding_layoutUserAction = LayoutUserActionBinding.bind(layoutUserAction);

      id = R.id.iv_promotion;
      AppCompatImageView ivPromotion = ViewBindings.findChildViewById(rootView, id);
      if (ivPromotion == null) {
        break missingId;
      }

      id = R.id.iv_promotion_particle;
      AppCompatImageView ivPromotionParticle = ViewBindings.findChildViewById(rootView, id);
      if (ivPromotionParticle == null) {
        break missingId;
      }

      id = R.id.promotion_top_anchor;
      Space promotionTopAnchor = ViewBindings.findChildViewById(rootView, id);
      if (promotionTopAnchor == null) {
        break missingId;
      }

      id = R.id.cl_promotion_layout;
      ConstraintLayout clPromotionLayout = ViewBindings.findChildViewById(rootView, id);
      if (clPromotionLayout == null) {
        break missingId;
      }

      id = R.id.top_anchor_layout;
      View topAnchorLayout = ViewBindings.findChildViewById(rootView, id);
      if (topAnchorLayout == null) {
        break missingId;
      }
      // Like group_live, the null check comes before the nested bind, so a missing include is
      // reported under this layout's own id.
      LayoutTopAnchorBinding binding_topAnchorLayout = LayoutTopAnchorBinding.bind(topAnchorLayout);

      id = R.id.tooltip_recommend;
      CalreDexViewerToolTipView tooltipRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tooltipRecommend == null) {
        break missingId;
      }

      id = R.id.tooltip_rebate;
      CalreDexViewerToolTipView tooltipRebate = ViewBindings.findChildViewById(rootView, id);
      if (tooltipRebate == null) {
        break missingId;
      }

      id = R.id.tooltip_alarm;
      CalreDexViewerToolTipView tooltipAlarm = ViewBindings.findChildViewById(rootView, id);
      if (tooltipAlarm == null) {
        break missingId;
      }

      id = R.id.layout_header;
      View layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_layoutHeader = LayoutHeaderBinding.bind(layoutHeader);

      // Reached only when all twelve child references exist; the root and these twelve fill the
      // thirteen fields.
      return new ViewerLayoutBinding((ConstraintLayout) rootView, binding_groupLive, layoutLiveViewerLayerNotice, binding_layoutUserAction, ivPromotion, ivPromotionParticle, promotionTopAnchor, clPromotionLayout, binding_topAnchorLayout, tooltipRecommend, tooltipRebate, tooltipAlarm, binding_layoutHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the last assigned id, so for a missing include it names the include's id,
    // such as layout_header, not a view inside it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
