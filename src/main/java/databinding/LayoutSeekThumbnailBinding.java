/*
 * Binds layout_seek_thumbnail, a FrameLayout root with one required ImageView. inflate delegates
 * to bind, which looks the image up by id and either returns the binding or throws naming the
 * missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_seek_thumbnail.xml, in the form the build tools generate. */
public final class LayoutSeekThumbnailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSeekThumbnail;

  private LayoutSeekThumbnailBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSeekThumbnail) {
    this.rootView = rootView;
    this.ivSeekThumbnail = ivSeekThumbnail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSeekThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSeekThumbnailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is honoured by addView after inflation rather than by the inflater, so the
    // root is bound the same way whether or not it is attached.
    View root = inflater.inflate(R.layout.layout_seek_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSeekThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the labeled block exits to the throw only when iv_seek_thumbnail is
    // not found under the root.
    missingId: {
      id = R.id.iv_seek_thumbnail;
      ImageView ivSeekThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivSeekThumbnail == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new LayoutSeekThumbnailBinding((FrameLayout) rootView, ivSeekThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
