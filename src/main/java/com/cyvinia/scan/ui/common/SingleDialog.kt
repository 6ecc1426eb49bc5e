/*
 * A one-button dialog that, in onCreate, inflates single_dialog_view, fills the title, text and
 * button label from the constructor values, and dismisses itself when the button is tapped.
 */
package com.cyvinia.scan.ui.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.cyvinia.scan.ui.view.R

class SingleDialog(
    context: Context,
    val title: String,
    val content: String,
    val btnText:String = ""
) : Dialog(context) {

    /**
     * Set only in onCreate, so setBtnText() called before then finds no view and does nothing.
     */
    private var view: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view1 = View.inflate(context, R.layout.single_dialog_view, null)
        setContentView(view1)
        view = view1
        view1?.findViewById<TextView>(R.id.tv_title)?.text = title
        view1?.findViewById<TextView>(R.id.tv_text)?.text = content
        // With the default btnText the button shows an empty label.
        view1.findViewById<Button>(R.id.btn_ok).text = btnText
        view1.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            dismiss()
        }
    }

    fun setBtnText(text:String) {
        view?.findViewById<TextView>(R.id.btn_ok)?.text = text
    }
}
