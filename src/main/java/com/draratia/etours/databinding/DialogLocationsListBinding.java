/*
 * Holds typed references to the views of the dialog_locations_list layout: the root FrameLayout, a
 * center FrameLayout, a RecyclerView and a title TextView. Both inflate overloads end in bind.
 * bind looks up each child by id and throws a NullPointerException naming the first id it cannot
 * find, so an instance only exists once every view was found. Callers reach the child views
 * through the public final fields and the root through getRoot.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class DialogLocationsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout dialogLocationListCenterFrame;

  @NonNull
  public final RecyclerView placesList;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded; none of the
   * fields can be null.
   */
  private DialogLocationsListBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout dialogLocationListCenterFrame, @NonNull RecyclerView placesList,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.dialogLocationListCenterFrame = dialogLocationListCenterFrame;
    this.placesList = placesList;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLocationsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to resolve the root's layout attributes
    // against; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLocationsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout params here;
    // the view is attached by the explicit addView below, and a true attachToParent with a null
    // parent fails there with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_locations_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLocationsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found.
      id = R.id.dialog_location_list_center_frame;
      FrameLayout dialogLocationListCenterFrame = rootView.findViewById(id);
      if (dialogLocationListCenterFrame == null) {
        break missingId;
      }

      id = R.id.places_list;
      RecyclerView placesList = rootView.findViewById(id);
      if (placesList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new DialogLocationsListBinding((FrameLayout) rootView, dialogLocationListCenterFrame,
          placesList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
