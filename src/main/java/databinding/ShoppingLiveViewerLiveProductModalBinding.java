/*
 * Binds the shopping_live_viewer_live_product_modal layout: an ImageView and a RecyclerView under
 * a ConstraintLayout root. inflate creates the tree and passes the root to bind. bind looks up
 * both children by id, returns a binding holding them, and throws naming the first one it cannot
 * find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/shopping_live_viewer_live_product_modal.xml, in the form the build tools generate. */
public final class ShoppingLiveViewerLiveProductModalBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout unchecked; a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivScrollDivider;

  @NonNull
  public final RecyclerView productList;

  private ShoppingLiveViewerLiveProductModalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivScrollDivider, @NonNull RecyclerView productList) {
    this.rootView = rootView;
    this.ivScrollDivider = ivScrollDivider;
    this.productList = productList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLiveViewerLiveProductModalBinding inflate(@NonNull LayoutInflater inflater) {
    // Attaches nothing and applies no container layout params; the caller places getRoot() in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLiveViewerLiveProductModalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches, so it returns the inflated root that bind needs. If
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.shopping_live_viewer_live_product_modal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLiveViewerLiveProductModalBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so breaking out leaves id naming the missing view. If
    // iv_scroll_divider is absent, product_list is never searched.
    missingId: {
      id = R.id.iv_scroll_divider;
      ImageView ivScrollDivider = ViewBindings.findChildViewById(rootView, id);
      if (ivScrollDivider == null) {
        break missingId;
      }

      id = R.id.product_list;
      // The declared type fixes the cast of the generic lookup; a view with this id that is not a
      // RecyclerView throws ClassCastException here.
      RecyclerView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      return new ShoppingLiveViewerLiveProductModalBinding((ConstraintLayout) rootView, ivScrollDivider, productList);
    }
    // The message uses the package:type/entry name, e.g. ending in ":id/product_list".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
