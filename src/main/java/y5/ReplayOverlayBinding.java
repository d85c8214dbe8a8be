/*
 * Binds the replay overlay layout: a custom overlay layout, a double-tap view, a highlight list,
 * the player's bottom overlay layout, and two included layouts wrapped in their own bindings. bind
 * finds each child under the root in order. For each included view it first checks that the view
 * is present, then hands it to the nested binding's bind, which checks that layout's own children.
 * A missing child at either level throws a NullPointerException naming the first id that failed,
 * so a returned binding is always complete.
 */
package y5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.naver.prismplayer.ui.component.viewgroup.BottomOverlayLayout;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomDoubleTapView;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout;

/** The view binding of layout/replay_overlay.xml, in the form the build tools generate. */
public final class ReplayOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalreDexCustomOverlayLayout viewCustomOverlayLayout;

  @NonNull
  public final CalreDexCustomDoubleTapView viewDoubleTap;

  /**
   * A nested binding, not a view: its getRoot() is the FrameLayout found under
   * seek_thumbnail_layout.
   */
  @NonNull
  public final LayoutSeekThumbnailViewBinding seekThumbnailLayout;

  @NonNull
  public final RecyclerView rvHighlight;

  @NonNull
  public final BottomOverlayLayout layoutBottom;

  /**
   * Also a nested binding, whose root is the ConstraintLayout found under
   * layout_bottom_vod_controller.
   */
  @NonNull
  public final LayoutBottomVodControllerBinding layoutBottomVodController;

  private ReplayOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull CalreDexCustomOverlayLayout viewCustomOverlayLayout, @NonNull CalreDexCustomDoubleTapView viewDoubleTap, @NonNull LayoutSeekThumbnailViewBinding seekThumbnailLayout, @NonNull RecyclerView rvHighlight, @NonNull BottomOverlayLayout layoutBottom, @NonNull LayoutBottomVodControllerBinding layoutBottomVodController) {
    this.rootView = rootView;
    this.viewCustomOverlayLayout = viewCustomOverlayLayout;
    this.viewDoubleTap = viewDoubleTap;
    this.seekThumbnailLayout = seekThumbnailLayout;
    this.rvHighlight = rvHighlight;
    this.layoutBottom = layoutBottom;
    this.layoutBottomVodController = layoutBottomVodController;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReplayOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReplayOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.replay_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReplayOverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.view_custom_overlay_layout;
      CalreDexCustomOverlayLayout viewCustomOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewCustomOverlayLayout == null) {
        break missingId;
      }

      id = R.id.view_double_tap;
      CalreDexCustomDoubleTapView viewDoubleTap = ViewBindings.findChildViewById(rootView, id);
      if (viewDoubleTap == null) {
        break missingId;
      }

      id = R.id.seek_thumbnail_layout;
      // Found as a plain View, since its type is checked only by the cast in the nested bind.
      View seekThumbnailLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekThumbnailLayout == null) {
        break missingId;
      }
      // If the thumbnail view is missing inside this include, the nested bind throws with its own
      // id, and the lookups below never run.
      LayoutSeekThumbnailViewBinding binding_seekThumbnailLayout = LayoutSeekThumbnailViewBinding.bind(seekThumbnailLayout);

      id = R.id.rv_highlight;
      RecyclerView rvHighlight = ViewBindings.findChildViewById(rootView, id);
      if (rvHighlight == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      BottomOverlayLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_bottom_vod_controller;
      View layoutBottomVodController = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomVodController == null) {
        break missingId;
      }
      // The controller's six children are checked here, before the root-level binding is built.
      LayoutBottomVodControllerBinding binding_layoutBottomVodController = LayoutBottomVodControllerBinding.bind(layoutBottomVodController);

      // Reached only once every root-level view and both nested bindings exist.
      return new ReplayOverlayBinding((ConstraintLayout) rootView, viewCustomOverlayLayout, viewDoubleTap, binding_seekThumbnailLayout, rvHighlight, layoutBottom, binding_layoutBottomVodController);
    }
    // Names only root-level ids; a view missing inside an include is reported by the nested bind
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
