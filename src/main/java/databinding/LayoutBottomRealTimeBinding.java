/*
 * Holds direct references to the dot view and the text view of an inflated layout whose root is a
 * LinearLayout. Both inflate overloads load the layout and pass its root to bind. bind looks up
 * each required child by id and either builds the binding or throws. The constructor is private,
 * so every instance comes through bind and has every field set.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_bottom_real_time.xml, in the form the build tools generate. */
public final class LayoutBottomRealTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View viewDotBottomRealTime;

  @NonNull
  public final TextView tvBottomRealTime;

  private LayoutBottomRealTimeBinding(@NonNull LinearLayout rootView, @NonNull View viewDotBottomRealTime, @NonNull TextView tvBottomRealTime) {
    this.rootView = rootView;
    this.viewDotBottomRealTime = viewDotBottomRealTime;
    this.tvBottomRealTime = tvBottomRealTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomRealTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomRealTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false, so parent only supplies layout params for the root. Attaching
    // is done by hand on the next line, which throws a NullPointerException if attachToParent is
    // true while parent is null.
    View root = inflater.inflate(R.layout.layout_bottom_real_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomRealTimeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a null result breaks out with id naming the
    // first missing child. For example, if the dot is found but the text view is not, the message
    // names R.id.tv_bottom_real_time.
    missingId: {
      id = R.id.view_dot_bottom_real_time;
      View viewDotBottomRealTime = ViewBindings.findChildViewById(rootView, id);
      if (viewDotBottomRealTime == null) {
        break missingId;
      }

      id = R.id.tv_bottom_real_time;
      TextView tvBottomRealTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomRealTime == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new LayoutBottomRealTimeBinding((LinearLayout) rootView, viewDotBottomRealTime, tvBottomRealTime);
    }
    // Reached only through a break; getResourceName turns the int id into its readable resource
    // name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
