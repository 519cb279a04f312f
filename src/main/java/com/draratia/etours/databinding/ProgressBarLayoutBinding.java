/*
 * Gives typed access to the progress_bar_layout view tree. The inflate methods build the tree from
 * that layout, and bind finds the one required TextView under the root. The private constructor
 * stores that TextView together with the root, so callers use progressLoadingMsg and getRoot()
 * instead of searching by id.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class ProgressBarLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView progressLoadingMsg;

  private ProgressBarLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView progressLoadingMsg) {
    this.rootView = rootView;
    this.progressLoadingMsg = progressLoadingMsg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // happens in the next step, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.progress_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the return and leaves id holding the id that was
    // not found, so the exception below names that view.
    missingId: {
      id = R.id.progress_loading_msg;
      TextView progressLoadingMsg = rootView.findViewById(id);
      if (progressLoadingMsg == null) {
        break missingId;
      }

      return new ProgressBarLayoutBinding((FrameLayout) rootView, progressLoadingMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
