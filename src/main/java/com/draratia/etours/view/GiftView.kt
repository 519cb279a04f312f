/*
 * Shows a gift count badge and a drop-down popup that lists gifts. Each constructor inflates the
 * layout, binds the icon, badge and root container, then builds the popup once. setGifts stores a
 * list and refreshes the badge. openPopup binds the recycler view to a new adapter over the list
 * it is given, then shows the popup below the anchor. Tapping a gift only posts an event on the
 * default EventBus, so whoever subscribes decides what happens.
 */
package com.draratia.etours.view

import android.content.Context
import android.transition.Slide
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.adapters.GiftRecyclerAdapter
import com.draratia.etours.data.Gifts

import org.greenrobot.eventbus.EventBus

class GiftView : LinearLayout {

    private var mGifts: List<Gifts> = ArrayList()

    private val mIconImageView: ImageView
    private val mGiftCountTextView: TextView
    private val mGiftRootLayout: RelativeLayout
    private lateinit var mGiftRecyclerAdapter: GiftRecyclerAdapter
    private lateinit var mPopupWindow: PopupWindow
    private lateinit var mRecyclerView: RecyclerView

    constructor(context: Context):super(context){
        inflate(getContext(), R.layout.view_gift_layout, this)
        mIconImageView = findViewById(R.id.gift_icon)
        mGiftCountTextView = findViewById(R.id.gift_badge)
        mGiftRootLayout = findViewById(R.id.gift_root_container)

        initializePopup()
    }

    constructor(context: Context, attrs:AttributeSet?):super(context, attrs){
        inflate(getContext(), R.layout.view_gift_layout, this)
        mIconImageView = findViewById(R.id.gift_icon)
        mGiftCountTextView = findViewById(R.id.gift_badge)
        mGiftRootLayout = findViewById(R.id.gift_root_container)

        initializePopup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int):super(context, attrs, defStyleAttr){
        inflate(getContext(), R.layout.view_gift_layout, this)
        mIconImageView = findViewById(R.id.gift_icon)
        mGiftCountTextView = findViewById(R.id.gift_badge)
        mGiftRootLayout = findViewById(R.id.gift_root_container)

        initializePopup()
    }

    fun setGifts(gifts: List<Gifts>) {
        mGifts = gifts
        updateCountTextView(gifts.size)
    }

    /**
     * For example, a count of 3 sets the badge to "3" and shows the container. A count of 0 or
     * less hides the whole container with GONE and leaves the old badge text in place.
     */
    fun updateCountTextView(itemCount: Int) {
        if(itemCount>0) {
            mGiftCountTextView.text = Integer.toString(itemCount)
            mGiftRootLayout.visibility = View.VISIBLE
        } else{
            mGiftRootLayout.visibility = View.GONE
        }
    }

    private fun initializePopup(){
        // The popup content is inflated from the application context with a null parent. Its width
        // comes from a dimension resource and its height wraps the list.
        val layoutInflater = LayoutInflater.from(EToursApp.appContext())
        val popupView = layoutInflater.inflate(R.layout.popup_window_layout, null)

        val width = EToursApp.resources.getDimensionPixelSize(R.dimen.gift_popup_width)
        mPopupWindow = PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT)

        mPopupWindow.elevation = 10.0f

        // A focusable popup takes key and touch input while it is shown, so the back key can close
        // it.
        mPopupWindow.isFocusable = true

        // Dismiss the popup when the user touches outside of it
        mPopupWindow.setTouchInterceptor { _, event ->
            if(event.action == MotionEvent.ACTION_OUTSIDE){
                // Returning true consumes the outside touch once the popup is dismissed, so the
                // touch does not reach the views underneath.
                mPopupWindow.dismiss()
                true
            }else {
                false
            }
        }

        // The enter and exit transitions each slide from the top edge, so the popup drops down
        // when shown and retracts upward when dismissed.
        val slide = Slide()
        slide.slideEdge = Gravity.TOP
        mPopupWindow.enterTransition = slide

        val slideOut = Slide()
        slideOut.slideEdge = Gravity.TOP
        mPopupWindow.exitTransition = slideOut

        // Without this, ACTION_OUTSIDE events are not delivered to the touch interceptor above,
        // and tapping outside would not close the popup.
        mPopupWindow.isOutsideTouchable = true
    }

    private fun initRecyclerView(context: Context, gifts:List<Gifts>){
        //Initalize layout manager and other stuff
        val recyclerViewLayoutManager = LinearLayoutManager(context)
        mRecyclerView.setHasFixedSize(false)
        // Every opening builds a fresh adapter over a new mutable copy of the list, which replaces
        // the previous adapter.
        mGiftRecyclerAdapter = GiftRecyclerAdapter(gifts.toMutableList())
        mGiftRecyclerAdapter.setOnItemClickListener(object: GiftRecyclerAdapter.OnGiftItemClickListener{
            override fun onItemClick(gift: Gifts) {
                // The click only posts the event. The popup stays open unless the receiver calls
                // closePopup.
                EventBus.getDefault().post(MainActivity.EvShowGiftDialog(gift))
            }
        })

        mRecyclerView.layoutManager = recyclerViewLayoutManager
        mRecyclerView.adapter = mGiftRecyclerAdapter
    }

    fun closePopup(){
        mPopupWindow.dismiss()
    }

    fun openPopup(gifts:List<Gifts>, context: Context, anchor: ViewGroup){
        //Set the recyclerview obj everytime window is loaded, so it has the new gifts data
        mRecyclerView = mPopupWindow.contentView.findViewById(R.id.gift_offers_recycler_view)

        //Start initializing adapters as the window is popped up
        initRecyclerView(context, gifts)

        //Animate the layout change of the anchor
        TransitionManager.beginDelayedTransition(anchor)

        //show the window as a dropdown below the anchor
        mPopupWindow.showAsDropDown(anchor)
    }

}
