/*
 * A collapsible bar view that grows and shrinks a panel by animating its height, and shows either
 * a sideways list of walking tours or the details of the active tour stop. Clicks on the toggle
 * button or on the minimized strip go through showExtendedView or hideExtendedView, which both use
 * animateTourBar. When each animation ends, it sets the toggle icon and the status text from the
 * current StateManager state. The view registers with EventBus when it is built and reacts to
 * EventStateChange by showing the quit button or swapping the list for the stop section. cleanup
 * unregisters it.
 */
package com.draratia.etours.uicontrols

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.graphics.Rect
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.draratia.etours.EToursApp
import com.draratia.etours.EtEvent
import com.draratia.etours.EtState
import com.draratia.etours.EventStateChange
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.adapters.WalkingToursListAdapter
import com.draratia.etours.data.TourStopState
import com.draratia.etours.utils.AnalyticsHelper
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.dpToPx

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TourBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Duration in milliseconds shared by the expand and collapse animations.
     */
    private val TOURBAR_ANIMATION_TIME = 300L
    private val mVH: ViewHolder
    private var mWalkingToursListAdapter: WalkingToursListAdapter
    /**
     * Horizontal and not reversed, so tours scroll left to right in one row.
     */
    private val mLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)

    init {
        val inflater = LayoutInflater.from(getContext())
        // With this as the root, the layout's children are attached directly to the TourBar, so
        // root is the TourBar and the ViewHolder looks up ids inside it.
        val root = inflater.inflate(R.layout.tour_bar_layout, this)
        mVH = ViewHolder(root)

        // The first-run flag is read once here; later first-run handling happens through reset in
        // onEvent.
        mWalkingToursListAdapter = WalkingToursListAdapter(context, Preferences.appFirstRun)
        //================================
        // TourList RecyclerView
        //================================
        mVH.mWalkingToursRecyclerView.setHasFixedSize(true)
        mVH.mWalkingToursRecyclerView.layoutManager = mLayoutManager
        mVH.mWalkingToursRecyclerView.adapter = mWalkingToursListAdapter

        //================================
        // Toggle open/close Button Handler
        //================================
        mVH.mToggleButton.setOnClickListener {
            AppLog.i(LOG_TAG, "Toggle button clicked")
            // Expanded means mMaxView is VISIBLE, and it only becomes GONE when a collapse ends,
            // so a click during either animation counts as expanded and starts a collapse.
            if (this@TourBar.isExpanded()) {
                hideExtendedView()
                AnalyticsHelper.sendClickEvent("close_tour_bar", "close_tour_bar", AnalyticsHelper.ContentTypes.Button)
            } else {
                showExtendedView()
                AnalyticsHelper.sendClickEvent("open_tour_bar", "open_tour_bar", AnalyticsHelper.ContentTypes.Button)
            }
        }

        mVH.mMinView.setOnClickListener {
            // Delegating to the toggle's listener keeps one code path, including analytics, for
            // both click targets.
            mVH.mToggleButton.callOnClick()
        }

        // make the an area around close/open button clickable
        enlargeHitArea(mVH.mToggleButton)

        //================================
        // Quit tour Button handler
        //================================
        mVH.mQuitTourButton.setOnClickListener {
            // The click does nothing outside WALKING_TOUR, even if the button happens to be
            // visible.
            if (StateManager.getState() == EtState.WALKING_TOUR) {
                showQuitTourDialog()
            }
        }

        // Pairs with cleanup(); until that runs, EventBus keeps a reference to this view and keeps
        // calling onEvent.
        EventBus.getDefault().register(this)
    }

    /**
     * Grows the button's touch area inside its parent so taps near it also count, mainly to its
     * left.
     */
    private fun enlargeHitArea(button: View) {
        //-------------------------------------------------------
        // Enlarge hit area for toggle button
        // since you need this code to run after view is laid out
        // we do it in post, so it will run once view is laid out
        //-------------------------------------------------------
        val parent = button.parent as View
        parent.post {
            val r = Rect()
            button.getHitRect(r)
            // Worked example: a 48dp square button gets a 108dp wide (48+50+10) and 58dp tall
            // (48+5+5) touch area.
            r.top -= 5.dpToPx()
            r.left -= 50.dpToPx()
            r.bottom += 5.dpToPx()
            r.right += 10.dpToPx()
            // A view holds a single TouchDelegate, so this replaces any delegate already set on
            // the parent.
            parent.touchDelegate = TouchDelegate(r, button)
        }
    }
    /**
     * Asks for confirmation before quitting. Continue only logs the choice, while Quit collapses
     * the bar and fires OnWalkingTourQuit.
     */
    private fun showQuitTourDialog() {
        AppLog.i(LOG_TAG, "Quit current tour dialog is shown to user")
        // Shared by both button handlers, so only the first click on either button acts; any later
        // click only logs a warning.
        var buttonClicked = false

        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.cancel_tour_dialog_title))
        builder.setMessage(context.resources.getString(R.string.cancel_tour_dialog_message))
        builder.setPositiveButton(context.resources.getString(R.string.cancel_tour_dialog_continue)) { dialogInterface, i ->
            if (!buttonClicked) {
                buttonClicked = true
                AppLog.i(LOG_TAG, "User continues the tour")
                (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false

                AnalyticsHelper.sendClickEvent("continue_tour", "continue tour", AnalyticsHelper.ContentTypes.Button)
            } else {
                AppLog.w(LOG_TAG, "QuitTourDialog Positive button clicked twice")
            }
        }

        builder.setNegativeButton(context.resources.getString(R.string.cancel_tour_dialog_quit)) { dialogInterface, i ->
            if (!buttonClicked) {
                buttonClicked = true
                AppLog.i(LOG_TAG, "User cancelled the tour")
                (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled = false

                AnalyticsHelper.sendClickEvent("quit_tour", "quit tour", AnalyticsHelper.ContentTypes.Button)

                // The collapse takes TOURBAR_ANIMATION_TIME, so its end callback reads the state
                // only after the transition below has run.
                this@TourBar.hideExtendedView()
                StateManager.transition(EtEvent.OnWalkingTourQuit)
            } else {
                AppLog.w(LOG_TAG, "QuitTourDialog Negative button clicked twice")
            }
        }

        val alertDialog = builder.create()
        val window = alertDialog.window
        window?.setBackgroundDrawableResource(R.color.dialog_frame_background)
        alertDialog.show()
    }


    /**
     * Expands the panel from height 0 to the maximum; the icon and status text change only when
     * the animation ends.
     */
    fun showExtendedView() {
        animateTourBar(true, AccelerateDecelerateInterpolator())
    }

    fun hideExtendedView() {
        // The callback runs only after the bar is fully hidden, so closing a preview fires
        // OnPreviewClosed once the panel is gone.
        animateTourBar(false, AccelerateDecelerateInterpolator(), {
            // when we finished hiding we need to check if we are in WALKTING_TOUR_PREVIEW state
            val state = StateManager.getState()
            if (state == EtState.WALKING_TOUR_PREVIEW) {
                AppLog.d(LOG_TAG, "LIFECYCLE:Fireing event OnPreviewClosed in state " + state)
                StateManager.transition(EtEvent.OnPreviewClosed)
            }
        })
    }

    /**
     * Animates mMaxView between 0 and tour_bar_max_view_height: extend=true goes 0→max, false goes
     * max→0. The current height is never read, so starting from a partly open panel makes the
     * height jump first.
     */
    private fun animateTourBar(extend: Boolean, customInterpolator: Interpolator? = null, endCallback: (() -> Unit)? = null) {
        val maxHeight = EToursApp.resources.getDimension(R.dimen.tour_bar_max_view_height).toInt()
        val from = if (extend) 0 else maxHeight
        val to = if (!extend) 0 else maxHeight
        val heightAnimator = ValueAnimator
                .ofInt(from, to).setDuration(TOURBAR_ANIMATION_TIME)
        if (customInterpolator != null) heightAnimator.interpolator = customInterpolator
        heightAnimator.addUpdateListener { animation ->
            val value = animation.getAnimatedValue() as Int
            // Changing layoutParams alone does not resize the view; requestLayout is needed on
            // every frame for the new height to take effect.
            mVH.mMaxView.layoutParams.height = value
            mVH.mMaxView.requestLayout()
        }
        heightAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                AppLog.d(LOG_TAG, "LIFECYCLE:Animation ended in state " + StateManager.getState().toString())
                if (extend) {
                    // After expanding, the icon switches to close and the status text uses the
                    // expanded wording.
                    mVH.mToggleButton.setImageResource(R.drawable.ic_tourbar_close)
                    showTourBarStatusTextExpandedMode(StateManager.getState())
                } else {
                    // GONE is set only at the end of a collapse, which is the moment isExpanded
                    // starts returning false.
                    mVH.mMaxView.visibility = View.GONE
                    mVH.mToggleButton.setImageResource(R.drawable.ic_tourbar_open)
                    showTourBarStatusTextMinimizedMode(StateManager.getState())
                }

                // Runs after the icon and text updates, so the callback sees the final visibility.
                endCallback?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                if (extend) {
                    // Made visible before the first frame, while the height is still 0, so the
                    // panel is seen growing rather than popping in.
                    mVH.mMaxView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })

        heightAnimator.start()
    }

    /**
     * Example: WALKING_TOUR_PREVIEW shows start_tour_message here, but empty text in minimized
     * mode; any state not listed clears the text.
     */
    private fun showTourBarStatusTextExpandedMode(state: EtState) {

         mVH.mStatusText.text =  when {
            state == EtState.WALKING_TOUR -> context.resources.getString(R.string.walk_to_selected_marker)
            state == EtState.WAITING_FOR_LOCATION -> context.resources.getString(R.string.status_select_tour)
            state == EtState.IN_AREA_MAP -> context.resources.getString(R.string.status_select_tour)
            state == EtState.OUT_OF_AREA_MAP -> context.resources.getString(R.string.status_select_tour)
            state == EtState.WALKING_TOUR_PREVIEW -> context.resources.getString(R.string.start_tour_message)
            else -> ""
        }
    }

    /**
     * The three map states show status_open, and WALKING_TOUR keeps the same text as in expanded
     * mode.
     */
    private fun showTourBarStatusTextMinimizedMode(state: EtState) {

        mVH.mStatusText.text = when {
            state == EtState.WALKING_TOUR -> context.resources.getString(R.string.walk_to_selected_marker)
            state == EtState.WAITING_FOR_LOCATION -> context.resources.getString(R.string.status_open)
            state == EtState.IN_AREA_MAP -> context.resources.getString(R.string.status_open)
            state == EtState.OUT_OF_AREA_MAP -> context.resources.getString(R.string.status_open)
            else -> ""
        }

    }

    fun isExpanded() = mVH.mMaxView.visibility == View.VISIBLE
    /**
     * Hides the tour list and shows the stop details, then fills them for the given stop.
     */
    fun switchToShowStop(stopOrder: Int) {
        mVH.mActiveStopSection.visibility = View.VISIBLE
        mVH.mWalkingToursRecyclerView.visibility = View.GONE
        refreshStopUI(stopOrder)

    }

    /**
     * Takes a string resource id; the String overload below sets literal text.
     */
    fun setStatusText(status: Int) {
        mVH.mStatusText.setText(status)
    }
    fun setStatusText(status: String) {
        mVH.mStatusText.setText(status)
    }

    fun setDistanceCard(text: String) {
        mVH.mStopDistance.setText(text)
    }

    /**
     * Looks up every child view once, so later code never calls findViewById again.
     */
    class ViewHolder(view: View) {

        val mToggleButton: ImageButton = view.findViewById(R.id.switch_mode)

        val mQuitTourButton: ImageButton = view.findViewById(R.id.quit_tour)
        val mMaxView: RelativeLayout = view.findViewById(R.id.tourbar_maxView)
        val mMinView: RelativeLayout = view.findViewById(R.id.tourbar_minView)
        val mStatusText: TextView = view.findViewById(R.id.instruction_message)
        val mWalkingToursRecyclerView: RecyclerView = view.findViewById(R.id.tour_list)


        val mActiveStopSection: RelativeLayout = view.findViewById(R.id.active_stop_details_section)
        val mStopTitle: TextView = view.findViewById(R.id.stop_title)
        val mStopDirections: TextView = view.findViewById(R.id.active_stop_directions)
        val mStopDistance: TextView = view.findViewById(R.id.distance_till_active_stop)
        val mStopImage: ImageView = view.findViewById(R.id.stop_image)
        val mStopMarkerImage: ImageView = view.findViewById(R.id.marker_image)
    }

    /**
     * The isRegistered check lets this be called more than once without unregistering twice.
     */
    fun cleanup() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * POSTING runs the handler on the thread that posted the event, and the views below are
     * changed directly.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEvent(event : EventStateChange ) {

        // Leaving WAITING_FOR_LOCATION or WALKING_TOUR hides the quit button; leaving any other
        // state changes nothing here.
        when (event.from) {
            EtState.WAITING_FOR_LOCATION -> {
                mVH.mQuitTourButton.visibility = View.GONE
            }
            EtState.OUT_OF_AREA_MAP -> {
            }
            EtState.IN_AREA_MAP -> {
            }
            EtState.WALKING_TOUR -> {
                mVH.mQuitTourButton.visibility = View.GONE
            }
            EtState.WALKING_TOUR_PREVIEW -> if (event.to == EtState.WALKING_TOUR_PREVIEW) {
            }
            else -> {
            }
        }

        when (event.to) {
            EtState.INITIALIZING_MAP -> {
            }
            EtState.WAITING_FOR_LOCATION -> {
                // On first run the tour list is reset each time this state is entered.
                if(Preferences.appFirstRun) {
                    mWalkingToursListAdapter.reset();
                }

                // Switches back from the stop details to the tour list.
                mVH.mWalkingToursRecyclerView.visibility = View.VISIBLE
                mVH.mActiveStopSection.visibility = View.GONE
            }
            EtState.OUT_OF_AREA_MAP -> {
            }
            EtState.IN_AREA_MAP -> {
            }
            EtState.WALKING_TOUR_PREVIEW -> {
            }
            EtState.WALKING_TOUR -> {
                // WALKING_TOUR is the only state that shows the quit button.
                mVH.mQuitTourButton.visibility = View.VISIBLE

                // restore cards
                val tour = EToursApp.getInstance().mDataManager.currentTour
                // With no current tour, the visible section is left as it is.
                if (tour != null) switchToShowStop(tour.currentStopIndex)
            }
            else -> {}
        }
    }

    /**
     * Precondition: mDataManager.currentTour must be non-null, or the !! below throws. It fills
     * the title, the directions, the marker and the image for the stop at stopIndex.
     */
    fun refreshStopUI(stopIndex: Int) {
        val dataManager = EToursApp.getInstance().mDataManager
        val currentTour = dataManager.currentTour

        //Retrieve the current stop in tour and populate each UI element
        val activeStop = currentTour!!.getStop(stopIndex)//get current stop
        mVH.mStopDirections.movementMethod = ScrollingMovementMethod()
        mVH.mStopTitle.text = activeStop.stopData.titleJson

        if (stopIndex > 0) {
            // determine if we have skipped a stop
            // display appropriate directions based on skipped stop

            val stopSkipped = Preferences.currentStopIndex + 1 != (stopIndex)

            if (stopSkipped) {
                mVH.mStopDirections.text =  context.resources.getString(R.string.skipped_stop_directions_replacement)
            } else {
                val prevStop = EToursApp.getInstance().mDataManager.currentTour!!.getStop(stopIndex - 1)// get prev stop
                mVH.mStopDirections.text = prevStop.stopData.directionsToNextStop
            }
        } else {
            // Stop 0 has no previous stop, so a fixed message replaces the directions.
            mVH.mStopDirections.text = context.resources.getString(R.string.first_stop_directions_replacement)
        }

        // Must run after the skip check, because that check reads the previous value.
        Preferences.saveCurrentStopIndex(stopIndex)

        val size = EToursApp.appContext().resources.getDimension(R.dimen.marker_size)
        // The bitmap for the current-state marker is the first element of the returned pair.
        val marker = activeStop.makeTourStopBitmap(stopIndex, TourStopState.CURRENT, size)
        mVH.mStopMarkerImage.setImageBitmap(marker.first)

        // Glide loads the image asynchronously, so the previous stop's image can stay on screen
        // until the load completes.
        Glide.with(context).load(activeStop.stopData.imageUrl).into(mVH.mStopImage)
    }

}
