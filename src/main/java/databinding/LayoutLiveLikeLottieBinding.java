/*
 * Wraps a layout whose root view is a CalreDexLikeLottieView and that has no child references.
 * bind only checks for null and casts the root. The inflate overloads load the layout and pass the
 * result to bind, like the other bindings.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.view.CalreDexLikeLottieView;

/** The view binding of layout/layout_live_like_lottie.xml, in the form the build tools generate. */
public final class LayoutLiveLikeLottieBinding implements ViewBinding {
  @NonNull
  private final CalreDexLikeLottieView rootView;

  private LayoutLiveLikeLottieBinding(@NonNull CalreDexLikeLottieView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CalreDexLikeLottieView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveLikeLottieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveLikeLottieBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false; attaching happens below, and needs a non-null parent when
    // requested.
    View root = inflater.inflate(R.layout.layout_live_like_lottie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveLikeLottieBinding bind(@NonNull View rootView) {
    // With no children to look up there is no id-based check, so a null root is the only failure
    // reported by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any non-null view that is not a CalreDexLikeLottieView fails here with ClassCastException.
    return new LayoutLiveLikeLottieBinding((CalreDexLikeLottieView) rootView);
  }
}
