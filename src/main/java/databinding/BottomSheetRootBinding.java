/*
 * Inflating or binding bottom_sheet_root yields an object holding its root FrameLayout and the
 * bottom_sheet_contents child. Both inflate overloads end in bind, which looks the child up by id
 * and throws NullPointerException naming the resource when it is absent, so a returned binding
 * always has every field set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/bottom_sheet_root.xml, in the form the build tools generate. */
public final class BottomSheetRootBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bottomSheetContents;

  private BottomSheetRootBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bottomSheetContents) {
    this.rootView = rootView;
    this.bottomSheetContents = bottomSheetContents;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetRootBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetRootBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params; attaching is
    // done by hand on the next lines.
    View root = inflater.inflate(R.layout.bottom_sheet_root, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetRootBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_sheet_contents;
      FrameLayout bottomSheetContents = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContents == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, otherwise this cast throws ClassCastException.
      return new BottomSheetRootBinding((FrameLayout) rootView, bottomSheetContents);
    }
    // id still holds the lookup that failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
