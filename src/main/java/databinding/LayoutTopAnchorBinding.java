/*
 * Wraps the FrameLayout root of layout_top_anchor with no child views exposed, so bind only guards
 * against a null root and casts it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_top_anchor.xml, in the form the build tools generate. */
public final class LayoutTopAnchorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private LayoutTopAnchorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTopAnchorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTopAnchorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The third argument is false, so the inflater never attaches the view. Attaching happens
    // below only when requested and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_top_anchor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTopAnchorBinding bind(@NonNull View rootView) {
    // Without this check, casting null would succeed and the constructor would store null in a
    // @NonNull field. The message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new LayoutTopAnchorBinding((FrameLayout) rootView);
  }
}
