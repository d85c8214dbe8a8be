/*
 * Binds the shopping_live_overlay layout: a CalreDexCustomOverlayLayout, a CalreDexCustomSeekBar,
 * a CalreDexCustomPlayControlButton and an included layout wrapped in its own
 * LayoutSeekThumbnailBinding. inflate creates the tree and passes the root to bind. bind finds
 * each child in a fixed order and builds the nested binding as soon as its include is found. It
 * either returns the complete binding or throws naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPlayControlButton;
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekBar;

/** The view binding of layout/shopping_live_overlay.xml, in the form the build tools generate. */
public final class ShoppingLiveOverlayBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout unchecked, so any other root type fails with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CalreDexCustomOverlayLayout viewCustomOverlayLayout;

  @NonNull
  public final LayoutSeekThumbnailBinding seekThumbnail;

  @NonNull
  public final CalreDexCustomSeekBar seekBar;

  @NonNull
  public final CalreDexCustomPlayControlButton ibCustomPlayControl;

  private ShoppingLiveOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull CalreDexCustomOverlayLayout viewCustomOverlayLayout, @NonNull LayoutSeekThumbnailBinding seekThumbnail, @NonNull CalreDexCustomSeekBar seekBar, @NonNull CalreDexCustomPlayControlButton ibCustomPlayControl) {
    this.rootView = rootView;
    this.viewCustomOverlayLayout = viewCustomOverlayLayout;
    this.seekThumbnail = seekThumbnail;
    this.seekBar = seekBar;
    this.ibCustomPlayControl = ibCustomPlayControl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShoppingLiveOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShoppingLiveOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so it returns the inflated root for bind, and the parent
    // only supplies layout params. Attaching, when asked, happens by addView afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.shopping_live_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShoppingLiveOverlayBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; breaking out leaves it on the first id that returned null,
    // in the order below.
    missingId: {
      id = R.id.view_custom_overlay_layout;
      CalreDexCustomOverlayLayout viewCustomOverlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewCustomOverlayLayout == null) {
        break missingId;
      }

      id = R.id.seek_thumbnail;
      // An included layout is fetched as a plain View, because its own binding class, not this
      // one, knows its inner views.
      View seekThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (seekThumbnail == null) {
        break missingId;
      }
      // The nested bind runs before seek_bar is checked. Any exception it raises, such as for a
      // view missing inside the include, propagates straight from this call and never gets the
      // missingId message built below.
      LayoutSeekThumbnailBinding binding_seekThumbnail = LayoutSeekThumbnailBinding.bind(seekThumbnail);

      id = R.id.seek_bar;
      CalreDexCustomSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.ib_custom_play_control;
      CalreDexCustomPlayControlButton ibCustomPlayControl = ViewBindings.findChildViewById(rootView, id);
      if (ibCustomPlayControl == null) {
        break missingId;
      }

      // seekThumbnail holds the nested binding rather than the View, so its inner views are
      // reached through it and its root through its getRoot().
      return new ShoppingLiveOverlayBinding((ConstraintLayout) rootView, viewCustomOverlayLayout, binding_seekThumbnail, seekBar, ibCustomPlayControl);
    }
    // The message uses the package:type/entry resource name, e.g. one ending in ":id/seek_bar"
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
