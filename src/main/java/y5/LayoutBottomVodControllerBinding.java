/*
 * Binds the bottom replay controller layout to its six views under a ConstraintLayout root: the
 * highlight and seek buttons, the custom play control, the playback-speed text and the custom seek
 * bar. bind checks the children in a fixed order and stops at the first one it cannot find. The
 * exception therefore names only that first missing id, even when several are absent.
 * ReplayOverlayBinding calls this bind on the controller view it includes.
 */
package y5;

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
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPlayControlButton;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekBar;

/** The view binding of layout/layout_bottom_vod_controller.xml, in the form the build tools generate. */
public final class LayoutBottomVodControllerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivHighlight;

  @NonNull
  public final ImageView ivSeekBackward;

  @NonNull
  public final CalreDexCustomPlayControlButton ibCustomPlayControl;

  @NonNull
  public final ImageView ivSeekForward;

  @NonNull
  public final TextView tvPlaybackSpeed;

  @NonNull
  public final CalreDexCustomSeekBar seekBarReplay;

  private LayoutBottomVodControllerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivHighlight, @NonNull ImageView ivSeekBackward, @NonNull CalreDexCustomPlayControlButton ibCustomPlayControl, @NonNull ImageView ivSeekForward, @NonNull TextView tvPlaybackSpeed, @NonNull CalreDexCustomSeekBar seekBarReplay) {
    this.rootView = rootView;
    this.ivHighlight = ivHighlight;
    this.ivSeekBackward = ivSeekBackward;
    this.ibCustomPlayControl = ibCustomPlayControl;
    this.ivSeekForward = ivSeekForward;
    this.tvPlaybackSpeed = tvPlaybackSpeed;
    this.seekBarReplay = seekBarReplay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomVodControllerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomVodControllerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attachToParent is false lets the inflater build the root's layout
    // params from the parent; the adding is left to the next step.
    View root = inflater.inflate(R.layout.layout_bottom_vod_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomVodControllerBinding bind(@NonNull View rootView) {
    // id is updated before each lookup and read after the labelled block, which is left early only
    // by a break when a view is missing.
    int id;
    missingId: {
      // Lookup order is highlight, seek backward, play control, seek forward, speed, then seek
      // bar. With both seek buttons missing, the error names iv_seek_backward.
      id = R.id.iv_highlight;
      ImageView ivHighlight = ViewBindings.findChildViewById(rootView, id);
      if (ivHighlight == null) {
        break missingId;
      }

      id = R.id.iv_seek_backward;
      ImageView ivSeekBackward = ViewBindings.findChildViewById(rootView, id);
      if (ivSeekBackward == null) {
        break missingId;
      }

      id = R.id.ib_custom_play_control;
      CalreDexCustomPlayControlButton ibCustomPlayControl = ViewBindings.findChildViewById(rootView, id);
      if (ibCustomPlayControl == null) {
        break missingId;
      }

      id = R.id.iv_seek_forward;
      ImageView ivSeekForward = ViewBindings.findChildViewById(rootView, id);
      if (ivSeekForward == null) {
        break missingId;
      }

      id = R.id.tv_playback_speed;
      TextView tvPlaybackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackSpeed == null) {
        break missingId;
      }

      id = R.id.seek_bar_replay;
      CalreDexCustomSeekBar seekBarReplay = ViewBindings.findChildViewById(rootView, id);
      if (seekBarReplay == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the root must be a ConstraintLayout for the
      // cast to pass.
      return new LayoutBottomVodControllerBinding((ConstraintLayout) rootView, ivHighlight, ivSeekBackward, ibCustomPlayControl, ivSeekForward, tvPlaybackSpeed, seekBarReplay);
    }
    // getResourceName turns the int id into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
