package com.draratia.etours.uicontrols

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.widget.TextView

import com.draratia.etours.R
import com.draratia.etours.location.PlaceInfo
import com.draratia.etours.utils.AppLog

class DialogMoreInfo(context: Context, private val placeInfo: PlaceInfo) :
    Dialog(context) {
    val LOG_TAG = "DialogMoreInfo"

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setContentView(R.layout.dialog_place_more_info)
        setMoreInfoDialogUI(placeInfo)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        show()
    }

    private fun setMoreInfoDialogUI(placedata: PlaceInfo) {
        AppLog.i(
            LOG_TAG,
            "Name: " + placeInfo.name + " \n Address: " + placeInfo.address + " \n Price Level: " + placeInfo.priceLevel
        )

        // Place Name
        val placeNameTextView = findViewById<View>(R.id.more_info_name) as TextView
        placeNameTextView.text = placedata.name

        // Place Address
        val addressTextView = findViewById<View>(R.id.more_info_address) as TextView
        val addressLabelTextView = findViewById<View>(R.id.address_label) as TextView
        setDialogField(addressLabelTextView, addressTextView, placedata.address)

        // Place Phone Number
        val phoneNumberTextView = findViewById<View>(R.id.place_phone) as TextView
        phoneNumberTextView.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + phoneNumberTextView.text)
            context.startActivity(intent)
        }
        val phoneNumberLabel = findViewById<View>(R.id.place_phone_label) as TextView
        setDialogField(phoneNumberLabel, phoneNumberTextView, placedata.phoneNumber)

        // Place Type
        val typeTextView = findViewById<View>(R.id.more_info_type) as TextView
        val typeLabelTextView = findViewById<View>(R.id.more_info_type_label) as TextView
        setDialogField(typeLabelTextView, typeTextView, placedata.type)

        // Place Hours
        val hoursTextView = findViewById<View>(R.id.more_info_open) as TextView
        val hoursLabelTextView = findViewById<View>(R.id.more_info_open_label) as TextView
        setDialogField(hoursLabelTextView, hoursTextView, placedata.openingHours)

        // Place Website
        val websiteTextView = findViewById<View>(R.id.more_info_website) as TextView
        websiteTextView.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(websiteTextView.text.toString())
            context.startActivity(intent)
        }
        val websiteLabelTextView = findViewById<View>(R.id.more_info_website_label) as TextView
        setDialogField(
            websiteLabelTextView,
            websiteTextView,
            placedata.website?.toString()
        )

        // Place Rating
        val ratingTextView = findViewById<View>(R.id.more_info_rating) as TextView
        ratingTextView.text = placedata.rating.toString()
        val ratingViewLabel = findViewById<View>(R.id.more_info_rating_label) as TextView
        ratingTextView.visibility = if (placedata.rating == null) View.GONE else View.VISIBLE
        ratingViewLabel.visibility = if (placedata.rating == null) View.GONE else View.VISIBLE

        // Place Price Level
        val priceLevelTextView = findViewById<View>(R.id.more_info_price) as TextView
        placedata.priceLevel?.let {
            val priceLevelInt = it.toInt()
            for (i in 1..priceLevelInt) {
                priceLevelTextView.append("$")
            }
        }

        val priceLevelLabelTextView = findViewById<View>(R.id.more_info_price_label) as TextView
        priceLevelTextView.visibility = if (placedata.priceLevel == null) View.GONE else View.VISIBLE
        priceLevelLabelTextView.visibility =
            if (placedata.priceLevel == null) View.GONE else View.VISIBLE
    }


    private fun setDialogField(
        labelTextView: TextView,
        fieldTextView: TextView,
        data: String?
    ) {
        if (data == null || data.isEmpty()) {
            labelTextView.visibility = View.GONE
            fieldTextView.visibility = View.GONE
        } else {
            labelTextView.visibility = View.VISIBLE
            fieldTextView.visibility = View.VISIBLE
            fieldTextView.text = data
        }
    }
}
