/*
 * Wraps the contents layout in a binding that exposes its ConstraintLayout root and eight named
 * children, from a background view and a status-bar space to a RecyclerView, a Lottie loading view
 * and a Group. Inflate builds the view tree detached, attaches it only on request, and passes it
 * to bind; bind resolves every child by id in declaration order and either returns a fully
 * populated binding or throws NullPointerException naming the first id not found. Callers use the
 * fields directly, so a layout edit that drops or retypes one of these ids breaks every screen
 * using this class.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/contents.xml, in the form the build tools generate. */
public final class ContentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View viewBg;

  @NonNull
  public final Space spaceForStatusBar;

  @NonNull
  public final ImageView ivReturnToLive;

  @NonNull
  public final TextView tvReturnToLive;

  /**
   * A nested ConstraintLayout, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout viewContents;

  @NonNull
  public final RecyclerView rvContents;

  @NonNull
  public final LottieAnimationView viewLoading;

  /**
   * A ConstraintLayout Group: setting its visibility changes every view it references in the
   * layout, and it draws nothing of its own.
   */
  @NonNull
  public final Group groupEmpty;

  private ContentsBinding(@NonNull ConstraintLayout rootView, @NonNull View viewBg, @NonNull Space spaceForStatusBar, @NonNull ImageView ivReturnToLive, @NonNull TextView tvReturnToLive, @NonNull ConstraintLayout viewContents, @NonNull RecyclerView rvContents, @NonNull LottieAnimationView viewLoading, @NonNull Group groupEmpty) {
    this.rootView = rootView;
    this.viewBg = viewBg;
    this.spaceForStatusBar = spaceForStatusBar;
    this.ivReturnToLive = ivReturnToLive;
    this.tvReturnToLive = tvReturnToLive;
    this.viewContents = viewContents;
    this.rvContents = rvContents;
    this.viewLoading = viewLoading;
    this.groupEmpty = groupEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToParent false so the parent only provides layout params; adding to it
    // happens on the next lines.
    View root = inflater.inflate(R.layout.contents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentsBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still set; for example, if view_bg and
    // space_for_status_bar resolve but iv_return_to_live does not, the thrown message names
    // iv_return_to_live.
    missingId: {
      id = R.id.view_bg;
      View viewBg = ViewBindings.findChildViewById(rootView, id);
      if (viewBg == null) {
        break missingId;
      }

      id = R.id.space_for_status_bar;
      Space spaceForStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (spaceForStatusBar == null) {
        break missingId;
      }

      id = R.id.iv_return_to_live;
      ImageView ivReturnToLive = ViewBindings.findChildViewById(rootView, id);
      if (ivReturnToLive == null) {
        break missingId;
      }

      id = R.id.tv_return_to_live;
      TextView tvReturnToLive = ViewBindings.findChildViewById(rootView, id);
      if (tvReturnToLive == null) {
        break missingId;
      }

      id = R.id.view_contents;
      ConstraintLayout viewContents = ViewBindings.findChildViewById(rootView, id);
      if (viewContents == null) {
        break missingId;
      }

      id = R.id.rv_contents;
      RecyclerView rvContents = ViewBindings.findChildViewById(rootView, id);
      if (rvContents == null) {
        break missingId;
      }

      id = R.id.view_loading;
      LottieAnimationView viewLoading = ViewBindings.findChildViewById(rootView, id);
      if (viewLoading == null) {
        break missingId;
      }

      id = R.id.group_empty;
      Group groupEmpty = ViewBindings.findChildViewById(rootView, id);
      if (groupEmpty == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout or this cast throws ClassCastException.
      return new ContentsBinding((ConstraintLayout) rootView, viewBg, spaceForStatusBar, ivReturnToLive, tvReturnToLive, viewContents, rvContents, viewLoading, groupEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
