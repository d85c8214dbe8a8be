/*
 * Wraps a layout whose root is a FrameLayout and which holds an included portrait header and a
 * ViewStub for the landscape header. bind first finds the included portrait root by id and binds
 * it with LayoutHeaderPortraitBinding.bind. It then finds the stub. Each inflate overload ends in
 * bind, so every header binding also carries a fully checked portrait binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_header.xml, in the form the build tools generate. */
public final class LayoutHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LayoutHeaderPortraitBinding layoutHeaderPortrait;

  /**
   * This is the stub object itself. Inflating it later does not change this field, so callers need
   * the view that ViewStub.inflate returns to reach the landscape header.
   */
  @NonNull
  public final ViewStub layoutHeaderLandscape;

  private LayoutHeaderBinding(@NonNull FrameLayout rootView, @NonNull LayoutHeaderPortraitBinding layoutHeaderPortrait, @NonNull ViewStub layoutHeaderLandscape) {
    this.rootView = rootView;
    this.layoutHeaderPortrait = layoutHeaderPortrait;
    this.layoutHeaderLandscape = layoutHeaderLandscape;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.layout_header_portrait;
      // Only the include's root is found here; its children are resolved by the nested bind call
      // that follows.
      View layoutHeaderPortrait = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderPortrait == null) {
        break missingId;
      }
      // Binding the include at this point runs its own missing-child checks before the landscape
      // stub is looked up. A broken include therefore throws from the nested bind with that
      // layout's missing id, not from this method.
      LayoutHeaderPortraitBinding binding_layoutHeaderPortrait = LayoutHeaderPortraitBinding.bind(layoutHeaderPortrait);

      id = R.id.layout_header_landscape;
      ViewStub layoutHeaderLandscape = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderLandscape == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the root is of another type.
      return new LayoutHeaderBinding((FrameLayout) rootView, binding_layoutHeaderPortrait, layoutHeaderLandscape);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
