/*
 * Binds the modal pager layout under a ConstraintLayout root: a top bar holding tabs, a cart
 * button and a close button, a ViewPager2, and a FrameLayout with id productDetailContainer.
 * inflate and bind both end in the private constructor, which runs only after all six children are
 * found. Any missing child throws a NullPointerException naming it, so a partial binding is never
 * returned.
 */
package y5;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/modal_pager.xml, in the form the build tools generate. */
public final class ModalPagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every view is looked up from the root, not from inside layoutTop, so the tabs and buttons are
   * found wherever they sit under the root.
   */
  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ImageView cartButton;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final FrameLayout productDetailContainer;

  private ModalPagerBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout layoutTop, @NonNull TabLayout tabLayout, @NonNull ImageView cartButton, @NonNull ImageView ivClose, @NonNull ViewPager2 viewPager, @NonNull FrameLayout productDetailContainer) {
    this.rootView = rootView;
    this.layoutTop = layoutTop;
    this.tabLayout = tabLayout;
    this.cartButton = cartButton;
    this.ivClose = ivClose;
    this.viewPager = viewPager;
    this.productDetailContainer = productDetailContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModalPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModalPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflated root is the view that bind receives, so its type must match the
    // ConstraintLayout cast there.
    View root = inflater.inflate(R.layout.modal_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModalPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run top bar, tabs, cart, close, pager, then container; the first absent one ends
      // the block.
      id = R.id.layout_top;
      ConstraintLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.cart_button;
      ImageView cartButton = ViewBindings.findChildViewById(rootView, id);
      if (cartButton == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The layout declares this id in camelCase while the others use underscores; the lookup uses
      // it exactly as written.
      id = R.id.productDetailContainer;
      FrameLayout productDetailContainer = ViewBindings.findChildViewById(rootView, id);
      if (productDetailContainer == null) {
        break missingId;
      }

      // All six views were found, so every @NonNull field receives a non-null value.
      return new ModalPagerBinding((ConstraintLayout) rootView, layoutTop, tabLayout, cartButton, ivClose, viewPager, productDetailContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
