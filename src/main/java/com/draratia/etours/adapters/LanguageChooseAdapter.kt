/*
 * Offers a single-choice list of locales, each shown as a radio button. The adapter keeps the
 * chosen index itself. A row tap stores that index, rebinds every row so that only the chosen row
 * is checked, and then calls the outside listener. The caller reads the choice through
 * getSelectedItem.
 */
package com.draratia.etours.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.draratia.etours.R
import com.draratia.etours.data.Locale

//Adapter for choosing a language

class LanguageChooseAdapter(private val mLocales: List<Locale>) :
        RecyclerView.Adapter<LanguageChooseAdapter.ItemHolder>() {

    /**
     * -1 means nothing is chosen yet, and getSelectedItem returns null in that case.
     */
    private var mSelectedPosition: Int = -1
    private var mOnItemClickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_language_choose, parent, false)
        return ItemHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mLocales.size
    }

    fun setItemClickListener(onClickListener: View.OnClickListener) {
        mOnItemClickListener = onClickListener
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(mLocales[position], mSelectedPosition == position)
    }

    fun getSelectedItem(): Locale? {
        if (mSelectedPosition >= 0) {
            return mLocales[mSelectedPosition]
        }

        return null
    }

    inner class ItemHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        val radioButton: RadioButton =
                rootView.findViewById(R.id.item_language_choose_radio_button)

        fun bind(locale: Locale, isChecked: Boolean) {
            rootView.setOnClickListener {
                // indexOf returns the first equal locale, so with duplicates the earlier row is
                // the one selected.
                mSelectedPosition = mLocales.indexOf(locale)
                // A full refresh is needed to uncheck the row that was checked before.
                notifyDataSetChanged()
                // The listener gets only the row view, not the locale, so it has to call
                // getSelectedItem.
                mOnItemClickListener?.onClick(rootView)
            }

            radioButton.isChecked = isChecked
            radioButton.text = locale.name
        }

    }

}
