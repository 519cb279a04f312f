/*
 * Gives typed access to the walking_tour_stops_list_item tree: a CardView root containing a marker
 * image, a next-stop label, a stop image, a RelativeLayout and a title. The inflate methods create
 * the tree and hand it to bind, which resolves all five children before it builds the binding.
 * TourBarLayoutBinding.bind also calls this bind on its active_stop view. That view must therefore
 * be a CardView that contains all of these ids, or binding the tour bar fails.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class WalkingTourStopsListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView markerImage;

  @NonNull
  public final TextView nextStopLabel;

  @NonNull
  public final ImageView stopImage;

  @NonNull
  public final RelativeLayout stopRootView;

  @NonNull
  public final TextView stopTitle;

  private WalkingTourStopsListItemBinding(@NonNull CardView rootView,
      @NonNull ImageView markerImage, @NonNull TextView nextStopLabel,
      @NonNull ImageView stopImage, @NonNull RelativeLayout stopRootView,
      @NonNull TextView stopTitle) {
    this.rootView = rootView;
    this.markerImage = markerImage;
    this.nextStopLabel = nextStopLabel;
    this.stopImage = stopImage;
    this.stopRootView = stopRootView;
    this.stopTitle = stopTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WalkingTourStopsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WalkingTourStopsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so that it gets the parent's layout params. It is
    // added only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.walking_tour_stops_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalkingTourStopsListItemBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked in the order marker image, next-stop label, stop image, stop root view,
    // title. For example, if stop_image is missing, id is left as stop_image, the message names
    // it, and the last two views are never searched.
    missingId: {
      id = R.id.marker_image;
      ImageView markerImage = rootView.findViewById(id);
      if (markerImage == null) {
        break missingId;
      }

      id = R.id.next_stop_label;
      TextView nextStopLabel = rootView.findViewById(id);
      if (nextStopLabel == null) {
        break missingId;
      }

      id = R.id.stop_image;
      ImageView stopImage = rootView.findViewById(id);
      if (stopImage == null) {
        break missingId;
      }

      id = R.id.stop_root_view;
      RelativeLayout stopRootView = rootView.findViewById(id);
      if (stopRootView == null) {
        break missingId;
      }

      id = R.id.stop_title;
      TextView stopTitle = rootView.findViewById(id);
      if (stopTitle == null) {
        break missingId;
      }

      // The root is cast to CardView. A root of another type, including an active_stop view of
      // another type reached through the tour bar binding, throws ClassCastException.
      return new WalkingTourStopsListItemBinding((CardView) rootView, markerImage, nextStopLabel,
          stopImage, stopRootView, stopTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
