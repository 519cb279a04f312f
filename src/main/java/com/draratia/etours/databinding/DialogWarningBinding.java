/*
 * Binds the dialog_warning layout, a LinearLayout root holding a CheckBox and a WebView. Both
 * inflate overloads end in bind. bind finds the two children by id and returns a binding only when
 * both exist; otherwise it throws a NullPointerException naming the missing id.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class DialogWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox warningAgreeBox;

  @NonNull
  public final WebView warningWebview;

  /**
   * Private, so bind is the only way in, and both views are non-null by then.
   */
  private DialogWarningBinding(@NonNull LinearLayout rootView, @NonNull CheckBox warningAgreeBox,
      @NonNull WebView warningWebview) {
    this.rootView = rootView;
    this.warningAgreeBox = warningAgreeBox;
    this.warningWebview = warningWebview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWarningBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated detached and without container-resolved layout
    // attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps attaching under the caller's control; a true attachToParent with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWarningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The CheckBox is looked up first, so if both views are absent the error names
      // warning_agree_box.
      id = R.id.warning_agree_box;
      CheckBox warningAgreeBox = rootView.findViewById(id);
      if (warningAgreeBox == null) {
        break missingId;
      }

      id = R.id.warning_webview;
      WebView warningWebview = rootView.findViewById(id);
      if (warningWebview == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root and throws a ClassCastException for any other type.
      return new DialogWarningBinding((LinearLayout) rootView, warningAgreeBox, warningWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
