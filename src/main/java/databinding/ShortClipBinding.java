/*
 * Gives typed access to a layout with a notice card, a product sheet container, two view stubs and
 * nine text views. Callers either inflate the layout or pass an existing tree to bind. bind
 * resolves every id in a fixed order and either returns a fully filled binding or throws on the
 * first absent view. The binding only holds references: it keeps no other state and does not
 * change the views it finds.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/short_clip.xml, in the form the build tools generate. */
public final class ShortClipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView layerNotice;

  @NonNull
  public final ViewStub loungeBannerStub;

  @NonNull
  public final FrameLayout productSheet;

  @NonNull
  public final ViewStub rewardsStub;

  @NonNull
  public final TextView tvAlarm;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvFixedChat;

  @NonNull
  public final TextView tvLikeCount;

  @NonNull
  public final TextView tvProducts;

  @NonNull
  public final TextView tvRelatedLive;

  @NonNull
  public final TextView tvSwipeGuide;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way in; bind has already found every argument, which is what the
   * NonNull markers rest on.
   */
  private ShortClipBinding(@NonNull ConstraintLayout rootView, @NonNull CardView layerNotice, @NonNull ViewStub loungeBannerStub, @NonNull FrameLayout productSheet, @NonNull ViewStub rewardsStub, @NonNull TextView tvAlarm, @NonNull TextView tvChannel, @NonNull TextView tvDescription, @NonNull TextView tvFixedChat, @NonNull TextView tvLikeCount, @NonNull TextView tvProducts, @NonNull TextView tvRelatedLive, @NonNull TextView tvSwipeGuide, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.layerNotice = layerNotice;
    this.loungeBannerStub = loungeBannerStub;
    this.productSheet = productSheet;
    this.rewardsStub = rewardsStub;
    this.tvAlarm = tvAlarm;
    this.tvChannel = tvChannel;
    this.tvDescription = tvDescription;
    this.tvFixedChat = tvFixedChat;
    this.tvLikeCount = tvLikeCount;
    this.tvProducts = tvProducts;
    this.tvRelatedLive = tvRelatedLive;
    this.tvSwipeGuide = tvSwipeGuide;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortClipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortClipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.short_clip, parent, false);
    // A non-null parent is required whenever attachToParent is true; addView places the root after
    // the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortClipBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break the thrown message names exactly
    // the first view that was not found.
    int id;
    // Each lookup either continues or breaks out of this labelled block. Falling out of the block
    // is the only path to the exception below, and returning from inside it is the only way to
    // succeed.
    missingId: {
      id = R.id.layer_notice;
      CardView layerNotice = ViewBindings.findChildViewById(rootView, id);
      if (layerNotice == null) {
        break missingId;
      }

      id = R.id.lounge_banner_stub;
      // A ViewStub removes itself from its parent once inflated, so bind has to run on a tree
      // whose stubs are still uninflated to get a ViewStub under this id.
      ViewStub loungeBannerStub = ViewBindings.findChildViewById(rootView, id);
      if (loungeBannerStub == null) {
        break missingId;
      }

      id = R.id.product_sheet;
      FrameLayout productSheet = ViewBindings.findChildViewById(rootView, id);
      if (productSheet == null) {
        break missingId;
      }

      id = R.id.rewards_stub;
      ViewStub rewardsStub = ViewBindings.findChildViewById(rootView, id);
      if (rewardsStub == null) {
        break missingId;
      }

      id = R.id.tv_alarm;
      TextView tvAlarm = ViewBindings.findChildViewById(rootView, id);
      if (tvAlarm == null) {
        break missingId;
      }

      id = R.id.tv_channel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_fixed_chat;
      TextView tvFixedChat = ViewBindings.findChildViewById(rootView, id);
      if (tvFixedChat == null) {
        break missingId;
      }

      id = R.id.tv_like_count;
      TextView tvLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (tvLikeCount == null) {
        break missingId;
      }

      id = R.id.tv_products;
      TextView tvProducts = ViewBindings.findChildViewById(rootView, id);
      if (tvProducts == null) {
        break missingId;
      }

      id = R.id.tv_related_live;
      TextView tvRelatedLive = ViewBindings.findChildViewById(rootView, id);
      if (tvRelatedLive == null) {
        break missingId;
      }

      id = R.id.tv_swipe_guide;
      TextView tvSwipeGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvSwipeGuide == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the tree's root to be a ConstraintLayout; any other root type throws a
      // ClassCastException here, even after every lookup has succeeded.
      return new ShortClipBinding((ConstraintLayout) rootView, layerNotice, loungeBannerStub, productSheet, rewardsStub, tvAlarm, tvChannel, tvDescription, tvFixedChat, tvLikeCount, tvProducts, tvRelatedLive, tvSwipeGuide, tvTitle);
    }
    // Example: if tv_alarm is absent, id still holds R.id.tv_alarm, so the name in the message
    // ends in id/tv_alarm rather than naming an earlier view that was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
