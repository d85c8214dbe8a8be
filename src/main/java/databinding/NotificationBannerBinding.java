/*
 * Binds the notification banner layout: a ConstraintLayout root with a banner TextView and a close
 * ImageView. Both inflate overloads end in bind, which requires both children and throws when
 * either is absent. Because the constructor is private and called only from bind, a built binding
 * always holds both views.
 */
package databinding;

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

/** The view binding of layout/notification_banner.xml, in the form the build tools generate. */
public final class NotificationBannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvNotificationBanner;

  /**
   * No listener is attached here; the binding only hands the icon to its caller.
   */
  @NonNull
  public final ImageView ivCloseNotificationBanner;

  private NotificationBannerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvNotificationBanner, @NonNull ImageView ivCloseNotificationBanner) {
    this.rootView = rootView;
    this.tvNotificationBanner = tvNotificationBanner;
    this.ivCloseNotificationBanner = ivCloseNotificationBanner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The one-argument overload calls this with a null parent and false, which skips the addView
   * branch; passing true requires a non-null parent.
   */
  @NonNull
  public static NotificationBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The text view is looked up before the close icon, so when both are absent the error names
   * tv_notification_banner.
   */
  @NonNull
  public static NotificationBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_notification_banner;
      TextView tvNotificationBanner = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationBanner == null) {
        break missingId;
      }

      id = R.id.iv_close_notification_banner;
      ImageView ivCloseNotificationBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseNotificationBanner == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here; a root of a different view type fails with
      // ClassCastException after both lookups pass.
      return new NotificationBannerBinding((ConstraintLayout) rootView, tvNotificationBanner, ivCloseNotificationBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
