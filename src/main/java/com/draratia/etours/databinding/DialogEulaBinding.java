/*
 * Binds the dialog_eula layout, a LinearLayout root holding a CheckBox and a WebView. inflate
 * builds the layout and passes its root to bind. bind finds both views by ID and throws
 * NullPointerException naming the first one missing, so a returned binding always has both fields
 * set.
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

import com.draratia.etours.R;

public final class DialogEulaBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox eulaAgreeBox;

  @NonNull
  public final WebView eulaWebview;

  private DialogEulaBinding(@NonNull LinearLayout rootView, @NonNull CheckBox eulaAgreeBox,
      @NonNull WebView eulaWebview) {
    this.rootView = rootView;
    this.eulaAgreeBox = eulaAgreeBox;
    this.eulaWebview = eulaWebview;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEulaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEulaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_eula, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEulaBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Checked in the order eula_agree_box, then eula_webview; if both are missing, only
    // eula_agree_box is reported.
    missingId: {
      id = R.id.eula_agree_box;
      CheckBox eulaAgreeBox = (CheckBox) rootView.findViewById(id);
      if (eulaAgreeBox == null) {
        break missingId;
      }

      id = R.id.eula_webview;
      WebView eulaWebview = (WebView) rootView.findViewById(id);
      if (eulaWebview == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or the cast throws ClassCastException.
      return new DialogEulaBinding((LinearLayout) rootView, eulaAgreeBox, eulaWebview);
    }
    // Reached only by a break, so id is the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
