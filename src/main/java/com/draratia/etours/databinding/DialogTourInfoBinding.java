/*
 * Binds the dialog_tour_info layout: a FrameLayout root with a close Button, a RelativeLayout
 * frame, a WebView and a title TextView. Calls flow from inflate to bind. bind resolves each id in
 * turn and throws a NullPointerException that names the first absent view. Otherwise it hands all
 * four views to the private constructor. After that the fields are fixed and non-null, and getRoot
 * returns the FrameLayout to place in a window or container.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class DialogTourInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dialogTourInfoCloseAction;

  @NonNull
  public final RelativeLayout tourFrame;

  @NonNull
  public final WebView tourInfoUrl;

  @NonNull
  public final TextView tourTitle;

  /**
   * Only bind calls this, and only after all four lookups succeeded.
   */
  private DialogTourInfoBinding(@NonNull FrameLayout rootView,
      @NonNull Button dialogTourInfoCloseAction, @NonNull RelativeLayout tourFrame,
      @NonNull WebView tourInfoUrl, @NonNull TextView tourTitle) {
    this.rootView = rootView;
    this.dialogTourInfoCloseAction = dialogTourInfoCloseAction;
    this.tourFrame = tourFrame;
    this.tourInfoUrl = tourInfoUrl;
    this.tourTitle = tourTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTourInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so root layout attributes are not resolved against any container and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTourInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; when attachToParent is true the view is added below, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_tour_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTourInfoBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to the missing view, skipping the
    // remaining lookups and the constructor.
    missingId: {
      id = R.id.dialog_tour_info_close_action;
      Button dialogTourInfoCloseAction = rootView.findViewById(id);
      if (dialogTourInfoCloseAction == null) {
        break missingId;
      }

      id = R.id.tour_frame;
      RelativeLayout tourFrame = rootView.findViewById(id);
      if (tourFrame == null) {
        break missingId;
      }

      id = R.id.tour_info_url;
      WebView tourInfoUrl = rootView.findViewById(id);
      if (tourInfoUrl == null) {
        break missingId;
      }

      id = R.id.tour_title;
      TextView tourTitle = rootView.findViewById(id);
      if (tourTitle == null) {
        break missingId;
      }

      // Requires a FrameLayout root; another root type fails with a ClassCastException.
      return new DialogTourInfoBinding((FrameLayout) rootView, dialogTourInfoCloseAction, tourFrame,
          tourInfoUrl, tourTitle);
    }
    // Runs only after a break; the resource name in package:type/name form makes the message point
    // at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
