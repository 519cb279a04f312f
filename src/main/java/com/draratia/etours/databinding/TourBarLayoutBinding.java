/*
 * Gives typed access to the tour_bar_layout tree, a LinearLayout root that holds a collapsed and
 * an expanded bar view, the active stop's card with directions and distance, an instruction
 * message, the quit and mode buttons, and the tour RecyclerView. inflate builds the tree and
 * passes it to bind. bind checks each required view in a fixed order and wraps the active_stop
 * subtree in a WalkingTourStopsListItemBinding. A returned binding has every field non-null, or
 * bind has thrown.
 */
package com.draratia.etours.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.draratia.etours.R;

public final class TourBarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is a nested binding, not a view. Its CardView root and inner views come from
   * calling WalkingTourStopsListItemBinding.bind on the view with id active_stop.
   */
  @NonNull
  public final WalkingTourStopsListItemBinding activeStop;

  @NonNull
  public final RelativeLayout activeStopDetailsSection;

  @NonNull
  public final TextView activeStopDirections;

  @NonNull
  public final CardView activeStopDirectionsCard;

  @NonNull
  public final TextView distanceTillActiveStop;

  @NonNull
  public final CardView distanceTillActiveStopCard;

  @NonNull
  public final TextView instructionMessage;

  @NonNull
  public final ImageButton quitTour;

  @NonNull
  public final ImageButton switchMode;

  @NonNull
  public final RecyclerView tourList;

  @NonNull
  public final RelativeLayout tourbarMaxView;

  @NonNull
  public final RelativeLayout tourbarMinView;

  /**
   * This is the same object as rootView, because bind stores the cast root itself here instead of
   * looking it up by id.
   */
  @NonNull
  public final LinearLayout toursBarRootView;

  private TourBarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull WalkingTourStopsListItemBinding activeStop,
      @NonNull RelativeLayout activeStopDetailsSection, @NonNull TextView activeStopDirections,
      @NonNull CardView activeStopDirectionsCard, @NonNull TextView distanceTillActiveStop,
      @NonNull CardView distanceTillActiveStopCard, @NonNull TextView instructionMessage,
      @NonNull ImageButton quitTour, @NonNull ImageButton switchMode,
      @NonNull RecyclerView tourList, @NonNull RelativeLayout tourbarMaxView,
      @NonNull RelativeLayout tourbarMinView, @NonNull LinearLayout toursBarRootView) {
    this.rootView = rootView;
    this.activeStop = activeStop;
    this.activeStopDetailsSection = activeStopDetailsSection;
    this.activeStopDirections = activeStopDirections;
    this.activeStopDirectionsCard = activeStopDirectionsCard;
    this.distanceTillActiveStop = distanceTillActiveStop;
    this.distanceTillActiveStopCard = distanceTillActiveStopCard;
    this.instructionMessage = instructionMessage;
    this.quitTour = quitTour;
    this.switchMode = switchMode;
    this.tourList = tourList;
    this.tourbarMaxView = tourbarMaxView;
    this.tourbarMinView = tourbarMinView;
    this.toursBarRootView = toursBarRootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TourBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TourBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so that it gets the parent's layout params. It is
    // added only if attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.tour_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TourBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches. On any break, id therefore names the first missing
    // view in this order, and the views after it are never searched.
    missingId: {
      id = R.id.active_stop;
      // This view is fetched as a plain View because it is handed to the nested bind. That bind
      // checks its own ids and casts the view to CardView, and a failure there throws from that
      // bind without passing through the missingId path below.
      View activeStop = rootView.findViewById(id);
      if (activeStop == null) {
        break missingId;
      }
      WalkingTourStopsListItemBinding binding_activeStop = WalkingTourStopsListItemBinding.bind(activeStop);

      id = R.id.active_stop_details_section;
      RelativeLayout activeStopDetailsSection = rootView.findViewById(id);
      if (activeStopDetailsSection == null) {
        break missingId;
      }

      id = R.id.active_stop_directions;
      TextView activeStopDirections = rootView.findViewById(id);
      if (activeStopDirections == null) {
        break missingId;
      }

      id = R.id.active_stop_directions_card;
      CardView activeStopDirectionsCard = rootView.findViewById(id);
      if (activeStopDirectionsCard == null) {
        break missingId;
      }

      id = R.id.distance_till_active_stop;
      TextView distanceTillActiveStop = rootView.findViewById(id);
      if (distanceTillActiveStop == null) {
        break missingId;
      }

      id = R.id.distance_till_active_stop_card;
      CardView distanceTillActiveStopCard = rootView.findViewById(id);
      if (distanceTillActiveStopCard == null) {
        break missingId;
      }

      id = R.id.instruction_message;
      TextView instructionMessage = rootView.findViewById(id);
      if (instructionMessage == null) {
        break missingId;
      }

      id = R.id.quit_tour;
      ImageButton quitTour = rootView.findViewById(id);
      if (quitTour == null) {
        break missingId;
      }

      id = R.id.switch_mode;
      ImageButton switchMode = rootView.findViewById(id);
      if (switchMode == null) {
        break missingId;
      }

      id = R.id.tour_list;
      RecyclerView tourList = rootView.findViewById(id);
      if (tourList == null) {
        break missingId;
      }

      id = R.id.tourbar_maxView;
      RelativeLayout tourbarMaxView = rootView.findViewById(id);
      if (tourbarMaxView == null) {
        break missingId;
      }

      id = R.id.tourbar_minView;
      RelativeLayout tourbarMinView = rootView.findViewById(id);
      if (tourbarMinView == null) {
        break missingId;
      }

      // The root is cast here and again in the constructor call, so rootView and toursBarRootView
      // refer to the same LinearLayout. A root of any other type throws ClassCastException.
      LinearLayout toursBarRootView = (LinearLayout) rootView;

      return new TourBarLayoutBinding((LinearLayout) rootView, binding_activeStop,
          activeStopDetailsSection, activeStopDirections, activeStopDirectionsCard,
          distanceTillActiveStop, distanceTillActiveStopCard, instructionMessage, quitTour,
          switchMode, tourList, tourbarMaxView, tourbarMinView, toursBarRootView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. A
    // missing quit_tour button, for example, is reported by that resource name and not by its
    // integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
