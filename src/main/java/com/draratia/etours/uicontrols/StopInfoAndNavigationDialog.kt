package com.draratia.etours.uicontrols

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.draratia.etours.R
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.data.TourStopState
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.utils.AppLog

import org.greenrobot.eventbus.EventBus

/**
 * Class is used to show stop image and information in dialog box
 */
class StopInfoAndNavigationDialog(context: Context, private val stop: WalkingTourStop, private val tour: WalkingTour, private var isInPreview: Boolean) : Dialog(context, R.style.DialogTheme) {

    private lateinit var mNavSkipToStop : Button
    private lateinit var mImage: ImageView
    private lateinit var mTitle: TextView
    private lateinit var mDesc: TextView

    /**
     * Initializes dialog view for navigation/preview
     */
    private fun initializeDialog() {
        // Window features must be requested before setContentView, otherwise Android throws; keep
        // this first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        // Let touches outside the dialog reach the windows behind it while still being notified of them
        window?.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
        setContentView(R.layout.dialog_stop_info_navigation)

        mNavSkipToStop = findViewById(R.id.nav_skip_to_stop)
        mImage = findViewById(R.id.nav_info_image)
        mTitle = findViewById(R.id.nav_info_name)
        mDesc = findViewById(R.id.nav_info_desc)

        // Runs after the views are bound above, since it writes into them.
        setStopInfoAndNavigationDialog(this, stop, tour)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeDialog()
    }

    /**
     * Set the stop data for dialog box
     */
    private fun setStopInfoAndNavigationDialog(dialog: Dialog, stop: WalkingTourStop, tour: WalkingTour) {
        mTitle.text = stop.stopData.titleJson
        Glide.with(context).load(stop.stopData.imageUrl).into(mImage)
        mDesc.text = stop.stopData.description

        defineUIToBeShown(stop, tour)

        // Set onclick listener to skip to stop when the skip stop button is clicked.
        mNavSkipToStop.setOnClickListener {
            // This dialog is dismissed before the confirmation opens, so only one is on screen;
            // its context is still used to build the next one.
            dialog.dismiss()
            showUserSkippedStopDialog(dialog.context, stop, tour)
        }
    }

    /**
     * Defines navigation/preview mode
     */
    private fun defineUIToBeShown(selectedStop: WalkingTourStop, tour: WalkingTour) {
        // Preview is checked first, so in preview the button is hidden and no current-stop toast
        // appears, whatever the stop's state.
        if (isInPreview) {
            // if in preview mode, hide all navigation buttons
            mNavSkipToStop.visibility = View.GONE
        } else if (tour.getStopState(selectedStop) == TourStopState.CURRENT) {
            // if not in preview but at current stop, hide the StopInfo skipstop button
            mNavSkipToStop.visibility = View.GONE
            AppLog.i("StopInfoAndNavigationDialog", "User selected a stop that is already current")
            Toast.makeText(context, context.getString(R.string.current_stop_dialog_message), Toast.LENGTH_LONG).show()
        }
    }

    //Dismiss the dialog when a touch on it is released
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With FLAG_WATCH_OUTSIDE_TOUCH, touches outside arrive as ACTION_OUTSIDE rather than
        // ACTION_UP, so only a release inside the dialog that no child view consumed dismisses it.
        if (event.action == MotionEvent.ACTION_UP) {
            dismiss()
        }
        // Returning false leaves the event marked unhandled even after dismissing.
        return false
    }

    private fun showUserSkippedStopDialog(context: Context, stop: WalkingTourStop, tour: WalkingTour) {
        AppLog.i("StopInfoAndNavigationDialog", "User sipped a stop, show showUserSkippedStopDialog")
        var message = context.resources.getString(R.string.skipped_stop_dialog_message)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.skipped_stop_dialog_title))

        // If going to a visited stop warns user
        if (stop.activeTourState == TourStopState.VISITED) {
            AppLog.i("StopInfoAndNavigationDialog", "User selected a stop that was already visited")
            // Prepended so the visited-stop notice reads before the general skip message.
            message = context.getString(R.string.has_visited_stop_message) + message
        }

        builder.setMessage(message)
        builder.setPositiveButton(context.resources.getString(R.string.confirm)) { _, _ ->
            AppLog.i("StopInfoAndNavigationDialog", "User skips a stop")
            // The tour's current stop changes only on confirm; cancel leaves the tour untouched.
            tour.setCurrentStop(stop)
            // Posted after setCurrentStop, so subscribers already see the new current stop.
            EventBus.getDefault().post(MainActivity.EvShowAnotherStopSelected(stop, tour))
        }
        builder.setNegativeButton(context.resources.getString(R.string.cancel)) { _, _ ->
            AppLog.i("StopInfoAndNavigationDialog", "No action from user")
        }
        val skipDialog = builder.create()
        skipDialog.show()

        skipDialog.window?.setBackgroundDrawableResource(R.color.colorPrimaryLight)
    }
}
