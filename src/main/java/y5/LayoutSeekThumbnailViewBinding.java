/*
 * Binds the seek thumbnail layout: a FrameLayout root with one custom thumbnail image view.
 * ReplayOverlayBinding calls this bind on the view it finds under seek_thumbnail_layout. The
 * lookup here therefore runs inside that included view, and a missing thumbnail fails the whole
 * replay overlay binding.
 */
package y5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekThumbnailImageView;

/** The view binding of layout/layout_seek_thumbnail_view.xml, in the form the build tools generate. */
public final class LayoutSeekThumbnailViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CalreDexCustomSeekThumbnailImageView seekThumbnailView;

  private LayoutSeekThumbnailViewBinding(@NonNull FrameLayout rootView, @NonNull CalreDexCustomSeekThumbnailImageView seekThumbnailView) {
    this.rootView = rootView;
    this.seekThumbnailView = seekThumbnailView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSeekThumbnailViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSeekThumbnailViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToParent true, parent must not be null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.layout_seek_thumbnail_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSeekThumbnailViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required child; findChildViewById searches below the root, not the root itself.
      id = R.id.seek_thumbnail_view;
      CalreDexCustomSeekThumbnailImageView seekThumbnailView = ViewBindings.findChildViewById(rootView, id);
      if (seekThumbnailView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so this layout's root must be one.
      return new LayoutSeekThumbnailViewBinding((FrameLayout) rootView, seekThumbnailView);
    }
    // The NullPointerException carries the resource name of the missing id, such as the package's
    // id/seek_thumbnail_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
