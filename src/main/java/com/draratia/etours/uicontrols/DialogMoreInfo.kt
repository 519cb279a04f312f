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
        val placeNameTextView = findViewById<TextView>(R.id.more_info_name)
        placeNameTextView.text = placedata.name

        // Place Address
        val addressTextView = findViewById<TextView>(R.id.more_info_address)
        val addressLabelTextView = findViewById<TextView>(R.id.address_label)
        setDialogField(addressLabelTextView, addressTextView, placedata.address)

        // Place Phone Number
        val phoneNumberTextView = findViewById<TextView>(R.id.place_phone)
        phoneNumberTextView.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + phoneNumberTextView.text)
            context.startActivity(intent)
        }
        val phoneNumberLabel = findViewById<TextView>(R.id.place_phone_label)
        setDialogField(phoneNumberLabel, phoneNumberTextView, placedata.phoneNumber)

        // Place Type
        val typeTextView = findViewById<TextView>(R.id.more_info_type)
        val typeLabelTextView = findViewById<TextView>(R.id.more_info_type_label)
        setDialogField(typeLabelTextView, typeTextView, placedata.type)

        // Place Hours
        val hoursTextView = findViewById<TextView>(R.id.more_info_open)
        val hoursLabelTextView = findViewById<TextView>(R.id.more_info_open_label)
        setDialogField(hoursLabelTextView, hoursTextView, placedata.openingHours)

        // Place Website
        val websiteTextView = findViewById<TextView>(R.id.more_info_website)
        websiteTextView.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(websiteTextView.text.toString())
            context.startActivity(intent)
        }
        val websiteLabelTextView = findViewById<TextView>(R.id.more_info_website_label)
        setDialogField(
            websiteLabelTextView,
            websiteTextView,
            placedata.website?.toString()
        )

        // Place Rating
        val ratingTextView = findViewById<TextView>(R.id.more_info_rating)
        ratingTextView.text = placedata.rating.toString()
        val ratingViewLabel = findViewById<TextView>(R.id.more_info_rating_label)
        ratingTextView.visibility = if (placedata.rating == null) View.GONE else View.VISIBLE
        ratingViewLabel.visibility = if (placedata.rating == null) View.GONE else View.VISIBLE

        // Place Price Level
        val priceLevelTextView = findViewById<TextView>(R.id.more_info_price)
        placedata.priceLevel?.let {
            val priceLevelInt = it.toInt()
            for (i in 1..priceLevelInt) {
                priceLevelTextView.append("$")
            }
        }

        val priceLevelLabelTextView = findViewById<TextView>(R.id.more_info_price_label)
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
