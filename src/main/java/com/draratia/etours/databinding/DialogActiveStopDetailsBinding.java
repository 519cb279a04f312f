/*
 * Gives typed access to the views of the dialog_active_stop_details layout. Either inflate
 * overload builds the layout and passes its root to bind. bind looks up eight child views by ID
 * and only then calls the private constructor, so each public field is set once and never null.
 * bind can also be called on a view tree inflated elsewhere, and getRoot returns the
 * RelativeLayout those lookups searched.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratia.etours.R;

public final class DialogActiveStopDetailsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonsFrame;

  @NonNull
  public final LinearLayout currentStopFrame;

  @NonNull
  public final TextView currentStopNumberText;

  @NonNull
  public final Button dialogActiveStopsCloseAction;

  @NonNull
  public final Button dialogTourStopReportButton;

  @NonNull
  public final ImageButton showMoreInfo;

  @NonNull
  public final TextView stopName;

  @NonNull
  public final WebView stopWebView;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private DialogActiveStopDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonsFrame, @NonNull LinearLayout currentStopFrame,
      @NonNull TextView currentStopNumberText, @NonNull Button dialogActiveStopsCloseAction,
      @NonNull Button dialogTourStopReportButton, @NonNull ImageButton showMoreInfo,
      @NonNull TextView stopName, @NonNull WebView stopWebView) {
    this.rootView = rootView;
    this.buttonsFrame = buttonsFrame;
    this.currentStopFrame = currentStopFrame;
    this.currentStopNumberText = currentStopNumberText;
    this.dialogActiveStopsCloseAction = dialogActiveStopsCloseAction;
    this.dialogTourStopReportButton = dialogTourStopReportButton;
    this.showMoreInfo = showMoreInfo;
    this.stopName = stopName;
    this.stopWebView = stopWebView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActiveStopDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent nothing is attached, and the caller places getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActiveStopDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout's own root rather than
    // parent; parent is still used to build the root's layout parameters.
    View root = inflater.inflate(R.layout.dialog_active_stop_details, parent, false);
    // Adding the view after inflation keeps root pointing at the new view; if attachToParent is
    // true, parent must not be null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActiveStopDetailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // A failed lookup breaks out of this labeled block to the throw, with id still holding the
    // failing ID. The return inside is reached only when all eight lookups succeed, so if several
    // views are missing, only the first in this order is reported.
    missingId: {
      id = R.id.buttons_frame;
      // findViewById searches rootView and its descendants; a view that has this ID but another
      // class makes the cast throw ClassCastException instead.
      LinearLayout buttonsFrame = (LinearLayout) rootView.findViewById(id);
      if (buttonsFrame == null) {
        break missingId;
      }

      id = R.id.current_stop_frame;
      LinearLayout currentStopFrame = (LinearLayout) rootView.findViewById(id);
      if (currentStopFrame == null) {
        break missingId;
      }

      id = R.id.current_stop_number_text;
      TextView currentStopNumberText = (TextView) rootView.findViewById(id);
      if (currentStopNumberText == null) {
        break missingId;
      }

      id = R.id.dialog_active_stops_close_action;
      Button dialogActiveStopsCloseAction = (Button) rootView.findViewById(id);
      if (dialogActiveStopsCloseAction == null) {
        break missingId;
      }

      id = R.id.dialog_tour_stop_report_button;
      Button dialogTourStopReportButton = (Button) rootView.findViewById(id);
      if (dialogTourStopReportButton == null) {
        break missingId;
      }

      id = R.id.show_more_info;
      ImageButton showMoreInfo = (ImageButton) rootView.findViewById(id);
      if (showMoreInfo == null) {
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

      // rootView must itself be a RelativeLayout, or this cast throws ClassCastException.
      return new DialogActiveStopDetailsBinding((RelativeLayout) rootView, buttonsFrame,
          currentStopFrame, currentStopNumberText, dialogActiveStopsCloseAction,
          dialogTourStopReportButton, showMoreInfo, stopName, stopWebView);
    }
    // getResourceName gives the package:type/entry form, e.g.
    // com.draratia.etours:id/stop_web_view, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
