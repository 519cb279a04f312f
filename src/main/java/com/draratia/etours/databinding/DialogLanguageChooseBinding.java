/*
 * Binds the dialog_language_choose layout, a LinearLayout root holding a RecyclerView and an OK
 * button. inflate builds the layout and calls bind. bind finds both views by ID and throws
 * NullPointerException naming whichever is missing first, so callers get either both fields
 * non-null or no binding at all.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.draratia.etours.R;

public final class DialogLanguageChooseBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The list view; its adapter and layout manager are not set here and must be supplied by the
   * caller.
   */
  @NonNull
  public final RecyclerView dialogLanguageChooseRecycler;

  @NonNull
  public final Button dialogLanguageOkAction;

  private DialogLanguageChooseBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView dialogLanguageChooseRecycler, @NonNull Button dialogLanguageOkAction) {
    this.rootView = rootView;
    this.dialogLanguageChooseRecycler = dialogLanguageChooseRecycler;
    this.dialogLanguageOkAction = dialogLanguageOkAction;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLanguageChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLanguageChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attach false so the inflater returns it rather than parent; the
    // parent, if any, only shapes its layout parameters.
    View root = inflater.inflate(R.layout.dialog_language_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLanguageChooseBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The recycler is looked up before the OK button. If both are absent,
    // dialog_language_choose_recycler is the one named.
    missingId: {
      id = R.id.dialog_language_choose_recycler;
      RecyclerView dialogLanguageChooseRecycler = (RecyclerView) rootView.findViewById(id);
      if (dialogLanguageChooseRecycler == null) {
        break missingId;
      }

      id = R.id.dialog_language_ok_action;
      Button dialogLanguageOkAction = (Button) rootView.findViewById(id);
      if (dialogLanguageOkAction == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root and throws ClassCastException for any other root type.
      return new DialogLanguageChooseBinding((LinearLayout) rootView, dialogLanguageChooseRecycler,
          dialogLanguageOkAction);
    }
    // Only a break reaches here, so id is the ID whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
