/*
 * Binds the option value layout: a FrameLayout root wrapping a single TextView found by the id
 * tv_options. inflate creates the tree and bind checks for that child before building the binding,
 * so a constructed instance never holds a null tvOptions.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/option_value.xml, in the form the build tools generate. */
public final class OptionValueBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvOptions;

  private OptionValueBinding(@NonNull FrameLayout rootView, @NonNull TextView tvOptions) {
    this.rootView = rootView;
    this.tvOptions = tvOptions;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses parent only for layout parameters; when attachToParent is true the root is
   * added by addView, which needs a non-null parent.
   */
  @NonNull
  public static OptionValueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.option_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionValueBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_options;
      TextView tvOptions = ViewBindings.findChildViewById(rootView, id);
      if (tvOptions == null) {
        break missingId;
      }

      // The cast to FrameLayout happens after the lookup, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new OptionValueBinding((FrameLayout) rootView, tvOptions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
