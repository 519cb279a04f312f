/*
 * Builds and immediately shows a dialog about one walking tour: the init block removes the title
 * bar, makes the window background transparent, inflates the layout, fills it from the tour and
 * calls show(), so constructing the object is enough to display it. The tour title goes through a
 * formatted string resource, and the info URL loads in a WebView with JavaScript off.
 */
package com.draratia.etours.uicontrols

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.draratia.etours.R
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.utils.disableCacheForDebug

class DialogTourInfo(context: Context, tour: WalkingTour) : Dialog(context, R.style.DialogTheme) {
    private fun setDialogTourInfoUI(tour: WalkingTour, dialog: Dialog) {
        val title = dialog.findViewById<TextView>(R.id.tour_title)
        val tourTitle = context.resources.getString(R.string.tour_title_appendix, tour.tourTitle)
        title.text = tourTitle

        // load URL
        val wv = dialog.findViewById<WebView>(R.id.tour_info_url)
        wv.loadUrl(tour.tourInfoUrl)
        wv.settings
                .javaScriptEnabled = false
        wv.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        wv.disableCacheForDebug()

        // close
        val dialogClose = dialog.findViewById<Button>(R.id.dialog_tour_info_close_action)
        dialogClose.setOnClickListener { v -> dismiss() }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The layout must be set before setDialogTourInfoUI runs, because its findViewById lookups
        // need the inflated views.
        setContentView(R.layout.dialog_tour_info);
        setDialogTourInfoUI(tour, this)
        show()
    }
}
