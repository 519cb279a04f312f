/*
 * Binds the dialog_finish_tour layout: two buttons, a RatingBar and a TextView under a
 * LinearLayout root. inflate builds the layout without attaching it through the inflater, adds it
 * to the parent when asked, and calls bind. bind looks up the four views by ID in a fixed order.
 * It either returns a fully filled binding or throws NullPointerException naming the first view it
 * could not find.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratia.etours.R;

public final class DialogFinishTourBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonEmailUs;

  @NonNull
  public final Button buttonRateUs;

  @NonNull
  public final RatingBar rateBarTour;

  @NonNull
  public final TextView textViewCongratulations;

  /**
   * Private; bind is the only caller, and it passes only non-null views.
   */
  private DialogFinishTourBinding(@NonNull LinearLayout rootView, @NonNull Button buttonEmailUs,
      @NonNull Button buttonRateUs, @NonNull RatingBar rateBarTour,
      @NonNull TextView textViewCongratulations) {
    this.rootView = rootView;
    this.buttonEmailUs = buttonEmailUs;
    this.buttonRateUs = buttonRateUs;
    this.rateBarTour = rateBarTour;
    this.textViewCongratulations = textViewCongratulations;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFinishTourBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFinishTourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the inflated root, which is what bind must search;
    // parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_finish_tour, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFinishTourBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Order is button_email_us, button_rate_us, rate_bar_tour, text_view_congratulations. If the
    // layout lacks only the congratulations text, three lookups succeed and the fourth breaks out,
    // so the error names text_view_congratulations.
    missingId: {
      id = R.id.button_email_us;
      Button buttonEmailUs = (Button) rootView.findViewById(id);
      if (buttonEmailUs == null) {
        break missingId;
      }

      id = R.id.button_rate_us;
      Button buttonRateUs = (Button) rootView.findViewById(id);
      if (buttonRateUs == null) {
        break missingId;
      }

      id = R.id.rate_bar_tour;
      // A view with this ID that is not a RatingBar fails the cast with ClassCastException, not
      // the missing-view error.
      RatingBar rateBarTour = (RatingBar) rootView.findViewById(id);
      if (rateBarTour == null) {
        break missingId;
      }

      id = R.id.text_view_congratulations;
      TextView textViewCongratulations = (TextView) rootView.findViewById(id);
      if (textViewCongratulations == null) {
        break missingId;
      }

      // Requires a LinearLayout root; the cast throws ClassCastException otherwise.
      return new DialogFinishTourBinding((LinearLayout) rootView, buttonEmailUs, buttonRateUs,
          rateBarTour, textViewCongratulations);
    }
    // id holds the last ID tried, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
