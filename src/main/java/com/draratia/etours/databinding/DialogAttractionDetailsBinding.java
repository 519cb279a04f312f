/*
 * Gives typed access to the five child views of the dialog_attraction_details layout, whose root
 * is a FrameLayout. inflate builds the layout, optionally adds it to a parent, then calls bind.
 * bind finds each view by ID in a fixed order and builds the instance only when none is missing. A
 * missing view throws NullPointerException naming its resource, so no half-filled binding is ever
 * returned.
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

import com.draratia.etours.R;

public final class DialogAttractionDetailsBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout currentStopFrame;

  @NonNull
  public final Button dialogAttractionCloseAction;

  @NonNull
  public final Button moreInfo;

  @NonNull
  public final TextView stopName;

  @NonNull
  public final WebView stopWebView;

  /**
   * Reached only from bind, so every field it stores has already been checked for null.
   */
  private DialogAttractionDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout currentStopFrame, @NonNull Button dialogAttractionCloseAction,
      @NonNull Button moreInfo, @NonNull TextView stopName, @NonNull WebView stopWebView) {
    this.rootView = rootView;
    this.currentStopFrame = currentStopFrame;
    this.dialogAttractionCloseAction = dialogAttractionCloseAction;
    this.moreInfo = moreInfo;
    this.stopName = stopName;
    this.stopWebView = stopWebView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAttractionDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAttractionDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root; inflating with attach true would
    // return parent instead, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.dialog_attraction_details, parent, false);
    // When true, parent must be non-null; the root is added to it as its last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAttractionDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run current_stop_frame, close action, more_info, stop_name, stop_web_view. If
    // more_info and stop_name are both absent, the break at more_info fires first and only
    // more_info is named.
    missingId: {
      id = R.id.current_stop_frame;
      // current_stop_frame here is a RelativeLayout; a layout that gives that ID another view
      // class fails this cast with ClassCastException.
      RelativeLayout currentStopFrame = (RelativeLayout) rootView.findViewById(id);
      if (currentStopFrame == null) {
        break missingId;
      }

      id = R.id.dialog_attraction_close_action;
      Button dialogAttractionCloseAction = (Button) rootView.findViewById(id);
      if (dialogAttractionCloseAction == null) {
        break missingId;
      }

      id = R.id.more_info;
      Button moreInfo = (Button) rootView.findViewById(id);
      if (moreInfo == null) {
        break missingId;
      }

      id = R.id.stop_name;
      TextView stopName = (TextView) rootView.findViewById(id);
      if (stopName == null) {
        break missingId;
      }

      id = R.id.stop_web_view;
      WebView stopWebView = (WebView) rootView.findViewById(id);
      if (stopWebView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; any other root class throws ClassCastException here.
      return new DialogAttractionDetailsBinding((FrameLayout) rootView, currentStopFrame,
          dialogAttractionCloseAction, moreInfo, stopName, stopWebView);
    }
    // id still holds the ID whose lookup returned null when control leaves the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
