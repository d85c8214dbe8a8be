/*
 * Holds the ConstraintLayout root of layout_replay_heads_up behind the ViewBinding interface. Both
 * inflate overloads end in bind, which checks only the root because this binding exposes no child
 * views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.navercorp.android.selective.livecommerceviewer.R;

/** The view binding of layout/layout_replay_heads_up.xml, in the form the build tools generate. */
public final class LayoutReplayHeadsUpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private LayoutReplayHeadsUpBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReplayHeadsUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutReplayHeadsUpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed so its layout params apply, but attaching is left to the next step, so
    // attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.layout_replay_heads_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutReplayHeadsUpBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a ConstraintLayout.
    return new LayoutReplayHeadsUpBinding((ConstraintLayout) rootView);
  }
}
