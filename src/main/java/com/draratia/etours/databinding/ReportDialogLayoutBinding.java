/*
 * Gives typed access to the report_dialog_layout tree: a close button, a send button and a
 * LinearLayout meant to hold checkboxes. The inflate methods create the tree and pass it to bind.
 * bind resolves each child by id and throws if any child is absent, so a returned binding always
 * has all three fields set. The root LinearLayout is kept privately and returned through
 * getRoot().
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

public final class ReportDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button dialogReportCloseButton;

  @NonNull
  public final Button dialogReportSendButton;

  @NonNull
  public final LinearLayout reportCheckboxLayout;

  private ReportDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogReportCloseButton, @NonNull Button dialogReportSendButton,
      @NonNull LinearLayout reportCheckboxLayout) {
    this.rootView = rootView;
    this.dialogReportCloseButton = dialogReportCloseButton;
    this.dialogReportSendButton = dialogReportSendButton;
    this.reportCheckboxLayout = reportCheckboxLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards gives the root the
    // parent's layout params without attaching it twice.
    View root = inflater.inflate(R.layout.report_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: close button, send button, checkbox layout. The first missing
    // view stops the search. For example, if only the send button is absent, id ends as
    // dialog_report_send_button and the checkbox layout is never looked up.
    missingId: {
      id = R.id.dialog_report_close_button;
      Button dialogReportCloseButton = rootView.findViewById(id);
      if (dialogReportCloseButton == null) {
        break missingId;
      }

      id = R.id.dialog_report_send_button;
      Button dialogReportSendButton = rootView.findViewById(id);
      if (dialogReportSendButton == null) {
        break missingId;
      }

      id = R.id.report_checkbox_layout;
      LinearLayout reportCheckboxLayout = rootView.findViewById(id);
      if (reportCheckboxLayout == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose top view has another type throws
      // ClassCastException here, after all of its children were found.
      return new ReportDialogLayoutBinding((LinearLayout) rootView, dialogReportCloseButton,
          dialogReportSendButton, reportCheckboxLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
