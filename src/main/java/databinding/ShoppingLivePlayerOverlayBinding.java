/*
 * Binds the shopping_live_player_overlay layout under a ConstraintLayout root: a
 * CalreDexCustomOverlayLayout, a CalreDexCustomSeekBar, a CalreDexCustomPlayControlButton and two
 * included layouts, each wrapped in its own binding. inflate creates the tree and passes its root
 * to bind. bind resolves each child in a fixed order, binding each include as soon as it is found.
 * The result holds every view, or bind throws naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPlayControlButton;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekBar;

/** The view binding of layout/shopping_live_player_overlay.xml, in the form the build tools generate. */
public final class ShoppingLivePlayerOverlayBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts to ConstraintLayout without checking, so a root of another
   * type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalreDexCustomOverlayLayout viewCustomOverlayLayout;

  @NonNull
  public final LayoutSeekThumbnailBinding layoutSeekThumbnail;

  @NonNull
  public final CalreDexCustomSeekBar seekBarLive;

  @NonNull
  public final CalreDexCustomPlayControlButton ibCustomPlayControl;

  @NonNull
  public final LayoutBottomRealTimeBinding layoutBottomRealTime;

  private ShoppingLivePlayerOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull CalreDexCustomOverlayLayout viewCustomOverlayLayout, @NonNull LayoutSeekThumbnailBinding layoutSeekThumbnail, @NonNull CalreDexCustomSeekBar seekBarLive, @NonNull CalreDexCustomPlayControlButton ibCustomPlayControl, @NonNull LayoutBottomRealTimeBinding layoutBottomRealTime) {
    this.rootView = rootView;
    this.viewCustomOverlayLayout = viewCustomOverlayLayout;
    this.layoutSeekThumbnail = layoutSeekThumbnail;
    this.seekBarLive = seekBarLive;
    this.ibCustomPlayControl = ibCustomPlayControl;
    this.layoutBottomRealTime = layoutBottomRealTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLivePlayerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached and no container layout params apply; the caller adds getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLivePlayerOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so it returns the inflated root needed by
    // bind, while a non-null parent still supplies layout params. addView below requires parent to
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.shopping_live_player_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLivePlayerOverlayBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each search, so on a null result the break leaves it naming the
    // view that was missing. Views after it are never searched.
    missingId: {
      id = R.id.view_custom_overlay_layout;
      CalreDexCustomOverlayLayout viewCustomOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewCustomOverlayLayout == null) {
        break missingId;
      }

      id = R.id.layout_seek_thumbnail;
      // Fetched as a plain View because the include's contents are resolved by
      // LayoutSeekThumbnailBinding, not here.
      View layoutSeekThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (layoutSeekThumbnail == null) {
        break missingId;
      }
      // Runs before seek_bar_live is looked up. An exception from this nested bind propagates
      // directly, bypassing the missingId message below, and hides any later missing ids.
      LayoutSeekThumbnailBinding binding_layoutSeekThumbnail = LayoutSeekThumbnailBinding.bind(layoutSeekThumbnail);

      id = R.id.seek_bar_live;
      // The declared type fixes the cast of the generic lookup; a view with this id of another
      // type throws ClassCastException at this assignment.
      CalreDexCustomSeekBar seekBarLive = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLive == null) {
        break missingId;
      }

      id = R.id.ib_custom_play_control;
      CalreDexCustomPlayControlButton ibCustomPlayControl = ViewBindings.findChildViewById(rootView, id);
      if (ibCustomPlayControl == null) {
        break missingId;
      }

      id = R.id.layout_bottom_real_time;
      View layoutBottomRealTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomRealTime == null) {
        break missingId;
      }
      // The second include is bound last, so it is reached only when every earlier view and the
      // first include's contents were resolved.
      LayoutBottomRealTimeBinding binding_layoutBottomRealTime = LayoutBottomRealTimeBinding.bind(layoutBottomRealTime);

      // The fields hold the two nested bindings, not their root Views; a caller reaches an
      // include's root through that binding's getRoot().
      return new ShoppingLivePlayerOverlayBinding((ConstraintLayout) rootView, viewCustomOverlayLayout, binding_layoutSeekThumbnail, seekBarLive, ibCustomPlayControl, binding_layoutBottomRealTime);
    }
    // The message carries the package:type/entry resource name, e.g. ending in
    // ":id/layout_bottom_real_time" if that include is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
