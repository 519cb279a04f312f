/*
 * Gives typed access to the zoomm_controls_layout tree, a LinearLayout root that holds a zoom-in
 * button and a zoom-out button. The inflate methods build the tree and call bind. bind finds both
 * buttons by id and throws a NullPointerException naming the first missing one, so a returned
 * binding always holds both buttons and the root.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class ZoommControlsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonZoomIn;

  @NonNull
  public final Button buttonZoomOut;

  private ZoommControlsLayoutBinding(@NonNull LinearLayout rootView, @NonNull Button buttonZoomIn,
      @NonNull Button buttonZoomOut) {
    this.rootView = rootView;
    this.buttonZoomIn = buttonZoomIn;
    this.buttonZoomOut = buttonZoomOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoommControlsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ZoommControlsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that it takes the parent's layout params. It is added
    // only when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.zoomm_controls_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoommControlsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Zoom-in is checked first. If it is missing, the message names button_zoom_in and zoom-out is
    // never looked up.
    missingId: {
      id = R.id.button_zoom_in;
      Button buttonZoomIn = rootView.findViewById(id);
      if (buttonZoomIn == null) {
        break missingId;
      }

      id = R.id.button_zoom_out;
      Button buttonZoomOut = rootView.findViewById(id);
      if (buttonZoomOut == null) {
        break missingId;
      }

      return new ZoommControlsLayoutBinding((LinearLayout) rootView, buttonZoomIn, buttonZoomOut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
