/*
 * Binds a layout whose FrameLayout root holds a single RecyclerView for a product list. inflate
 * builds the tree and hands it to bind. bind requires that one child, so the result either exposes
 * a non-null list or construction fails with the id in the message.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/short_clip_product.xml, in the form the build tools generate. */
public final class ShortClipProductBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rcvProductList;

  private ShortClipProductBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rcvProductList) {
    this.rootView = rootView;
    this.rcvProductList = rcvProductList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortClipProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortClipProductBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.short_clip_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortClipProductBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required id, so it is also the only id the exception can ever name.
      id = R.id.rcv_product_list;
      RecyclerView rcvProductList = ViewBindings.findChildViewById(rootView, id);
      if (rcvProductList == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout. The list is never the root, because the lookup only
      // searches below rootView.
      return new ShortClipProductBinding((FrameLayout) rootView, rcvProductList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
