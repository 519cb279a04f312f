/*
 * Binds the item_language_choose layout, a LinearLayout root wrapping one RadioButton. inflate
 * passes the new root to bind. bind returns a binding when the RadioButton is found and otherwise
 * throws a NullPointerException with the missing id.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class ItemLanguageChooseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton itemLanguageChooseRadioButton;

  /**
   * Private; bind is the only caller and has already checked the RadioButton is non-null.
   */
  private ItemLanguageChooseBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton itemLanguageChooseRadioButton) {
    this.rootView = rootView;
    this.itemLanguageChooseRadioButton = itemLanguageChooseRadioButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLanguageChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLanguageChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets a parent supply layout params without attaching; the addView below
    // attaches only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_language_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLanguageChooseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, a break here always reports item_language_choose_radio_button.
      id = R.id.item_language_choose_radio_button;
      RadioButton itemLanguageChooseRadioButton = rootView.findViewById(id);
      if (itemLanguageChooseRadioButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws a ClassCastException otherwise.
      return new ItemLanguageChooseBinding((LinearLayout) rootView,
          itemLanguageChooseRadioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
