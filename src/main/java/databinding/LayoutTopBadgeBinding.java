/*
 * Binds layout_top_badge, a ConstraintLayout root with six required children, among them a
 * LinearLayout, text, images, a Lottie view and a ViewStub. inflate always ends in bind, which
 * resolves the children in field order and constructs the binding only when all exist. The first
 * absent id is turned into its resource name for the exception.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.airbnb.lottie.LottieAnimationView;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_top_badge.xml, in the form the build tools generate. */
public final class LayoutTopBadgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as LinearLayout; if the view under this id has another type, bind fails with
   * ClassCastException rather than with the missing-id message.
   */
  @NonNull
  public final LinearLayout layoutViewCountAndBadge;

  @NonNull
  public final ImageView ivViewCount;

  @NonNull
  public final TextView tvViewerCount;

  @NonNull
  public final LottieAnimationView lottieBadge;

  @NonNull
  public final ImageView ivBadgeIcon;

  /**
   * Left unexpanded here. The field keeps pointing at the stub, which a ViewStub's inflate removes
   * from the hierarchy.
   */
  @NonNull
  public final ViewStub stubIcon;

  private LayoutTopBadgeBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout layoutViewCountAndBadge, @NonNull ImageView ivViewCount, @NonNull TextView tvViewerCount, @NonNull LottieAnimationView lottieBadge, @NonNull ImageView ivBadgeIcon, @NonNull ViewStub stubIcon) {
    this.rootView = rootView;
    this.layoutViewCountAndBadge = layoutViewCountAndBadge;
    this.ivViewCount = ivViewCount;
    this.tvViewerCount = tvViewerCount;
    this.lottieBadge = lottieBadge;
    this.ivBadgeIcon = ivBadgeIcon;
    this.stubIcon = stubIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTopBadgeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent may be null only when attachToParent is false; when it is given, its layout params
    // are applied to the root either way.
    View root = inflater.inflate(R.layout.layout_top_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTopBadgeBinding bind(@NonNull View rootView) {
    int id;
    // Seven views are needed in all, the root plus six children. id is rewritten before each
    // search, so whichever lookup breaks leaves its own id behind.
    missingId: {
      id = R.id.layout_view_count_and_badge;
      LinearLayout layoutViewCountAndBadge = ViewBindings.findChildViewById(rootView, id);
      if (layoutViewCountAndBadge == null) {
        break missingId;
      }

      id = R.id.iv_view_count;
      ImageView ivViewCount = ViewBindings.findChildViewById(rootView, id);
      if (ivViewCount == null) {
        break missingId;
      }

      id = R.id.tv_viewer_count;
      TextView tvViewerCount = ViewBindings.findChildViewById(rootView, id);
      if (tvViewerCount == null) {
        break missingId;
      }

      id = R.id.lottie_badge;
      // The assignment's type drives the cast, so the view under lottie_badge must be a
      // LottieAnimationView.
      LottieAnimationView lottieBadge = ViewBindings.findChildViewById(rootView, id);
      if (lottieBadge == null) {
        break missingId;
      }

      id = R.id.iv_badge_icon;
      ImageView ivBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBadgeIcon == null) {
        break missingId;
      }

      id = R.id.stub_icon;
      ViewStub stubIcon = ViewBindings.findChildViewById(rootView, id);
      if (stubIcon == null) {
        break missingId;
      }

      return new LayoutTopBadgeBinding((ConstraintLayout) rootView, layoutViewCountAndBadge, ivViewCount, tvViewerCount, lottieBadge, ivBadgeIcon, stubIcon);
    }
    // For example, if only stub_icon is absent, the five earlier lookups succeed, nothing is
    // constructed, and the message names stub_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
