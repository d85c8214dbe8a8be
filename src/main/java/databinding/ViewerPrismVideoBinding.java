/*
 * Binds a video viewer layout: a status-bar spacer, a custom zoom layout, a video view, a player
 * view, a Lottie loading animation, a standby ViewStub and two included sub-layouts wrapped in
 * their own bindings. bind looks up all eight ids in order and returns the binding only when every
 * one is present. The first missing id is named in a NullPointerException. Because stubStandby is
 * held as a ViewStub, the binding reflects the tree as it was before that stub is inflated.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Space;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.naver.prismplayer.ui.PrismPlayerView;
import com.naver.prismplayer.video.VideoView;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomZoomLayout;

/** The view binding of layout/viewer_prism_video.xml, in the form the build tools generate. */
public final class ViewerPrismVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Space spaceForStatusBar;

  @NonNull
  public final CalreDexCustomZoomLayout zoomLayout;

  /**
   * The import, not android.widget.VideoView, decides which VideoView type the lookup casts to.
   */
  @NonNull
  public final VideoView videoView;

  @NonNull
  public final PrismPlayerView viewPlayer;

  @NonNull
  public final LottieAnimationView viewLoading;

  /**
   * Once the stub is inflated it leaves the hierarchy, but this field keeps pointing at the
   * detached stub object.
   */
  @NonNull
  public final ViewStub stubStandby;

  @NonNull
  public final LayoutStandbyPlayerBinding layoutStandbyPlayer;

  @NonNull
  public final LayoutPlayerShadowBinding layoutPlayerShadow;

  private ViewerPrismVideoBinding(@NonNull ConstraintLayout rootView, @NonNull Space spaceForStatusBar, @NonNull CalreDexCustomZoomLayout zoomLayout, @NonNull VideoView videoView, @NonNull PrismPlayerView viewPlayer, @NonNull LottieAnimationView viewLoading, @NonNull ViewStub stubStandby, @NonNull LayoutStandbyPlayerBinding layoutStandbyPlayer, @NonNull LayoutPlayerShadowBinding layoutPlayerShadow) {
    this.rootView = rootView;
    this.spaceForStatusBar = spaceForStatusBar;
    this.zoomLayout = zoomLayout;
    this.videoView = videoView;
    this.viewPlayer = viewPlayer;
    this.viewLoading = viewLoading;
    this.stubStandby = stubStandby;
    this.layoutStandbyPlayer = layoutStandbyPlayer;
    this.layoutPlayerShadow = layoutPlayerShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerPrismVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewerPrismVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params. Attaching waits for the manual addView, so bind
    // always gets this layout's own ConstraintLayout root.
    View root = inflater.inflate(R.layout.viewer_prism_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerPrismVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.space_for_status_bar;
      Space spaceForStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceForStatusBar == null) {
        break missingId;
      }

      id = R.id.zoom_layout;
      CalreDexCustomZoomLayout zoomLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomLayout == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      id = R.id.view_player;
      PrismPlayerView viewPlayer = ViewBindings.findChildViewById(rootView, id);
      if (viewPlayer == null) {
        break missingId;
      }

      id = R.id.view_loading;
      LottieAnimationView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      id = R.id.stub_standby;
      // bind has to run before this stub is inflated; after it replaces itself, this lookup would
      // no longer return a ViewStub under this id.
      ViewStub stubStandby = ViewBindings.findChildViewById(rootView, id);
      if (stubStandby == null) {
        break missingId;
      }

      id = R.id.layout_standby_player;
      View layoutStandbyPlayer = ViewBindings.findChildViewById(rootView, id);
      if (layoutStandbyPlayer == null) {
        break missingId;
      }
      // The included layout is handed to its own binding class right after the null check, so its
      // inner lookups run before layout_player_shadow is checked.
      LayoutStandbyPlayerBinding binding_layoutStandbyPlayer = LayoutStandbyPlayerBinding.bind(layoutStandbyPlayer);

      id = R.id.layout_player_shadow;
      View layoutPlayerShadow = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerShadow == null) {
        break missingId;
      }
      LayoutPlayerShadowBinding binding_layoutPlayerShadow = LayoutPlayerShadowBinding.bind(layoutPlayerShadow);

      // The eight child arguments follow rootView in the constructor's order, with the two nested
      // bindings last, matching the declared fields.
      return new ViewerPrismVideoBinding((ConstraintLayout) rootView, spaceForStatusBar, zoomLayout, videoView, viewPlayer, viewLoading, stubStandby, binding_layoutStandbyPlayer, binding_layoutPlayerShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: a tree without view_loading passes the first four lookups and breaks with id set to
    // R.id.view_loading, so the exception carries that name. stub_standby and later ids are never
    // checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
