/*
 * Shows a full-screen dialog that lists the given locales and passes the chosen one to a callback.
 * openDialog builds the dialog, looks up the RecyclerView, and has initRecyclerView attach a fresh
 * LanguageChooseAdapter to it before wiring the buttons. The adapter is a field, so each
 * openDialog call replaces it.
 */
package com.draratia.etours.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.R
import com.draratia.etours.adapters.LanguageChooseAdapter
import com.draratia.etours.data.Locale

class LanguageDialogHelper(val context: Context, val locales: List<Locale>) {
    lateinit var languageChooseAdapter: LanguageChooseAdapter
    lateinit var recyclerView: RecyclerView

    fun openDialog(callback: (Locale?) -> Unit) {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setContentView(R.layout.dialog_language_choose)
        // With cancel turned off, the OK button is the only exit this code provides.
        dialog.setCancelable(false)

        recyclerView = dialog.findViewById(R.id.dialog_language_choose_recycler)
        initRecyclerView()

        val okBtn = dialog.findViewById<Button>(R.id.dialog_language_ok_action)
        okBtn.setOnClickListener {
            // The adapter's selection may be null, and the callback accepts that.
            callback.invoke(languageChooseAdapter.getSelectedItem())
            dialog.dismiss()
        }

        // Enables OK on the first item click; the button's starting state comes from the layout.
        languageChooseAdapter.setItemClickListener { okBtn.isEnabled = true }

        dialog.show()
    }

    /**
     * Depends on recyclerView having been assigned, as openDialog does first; called alone it
     * throws on the lateinit field.
     */
    fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(false)
        languageChooseAdapter = LanguageChooseAdapter(locales)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = languageChooseAdapter
    }
}
