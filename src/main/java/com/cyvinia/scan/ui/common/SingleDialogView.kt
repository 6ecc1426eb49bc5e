/*
 * Builds and shows a one-button alert dialog from a custom layout, filling its title, text and
 * button label and sending the button click to the caller.
 */
package com.cyvinia.scan.ui.common

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cyvinia.scan.ui.view.R

fun showSingleDialog(
    context: Context,
    title: String,
    text: String,
    okText: String,
    onConfirm: (dialog: AlertDialog) -> Unit,
): AlertDialog {
    val contentView = View.inflate(context, R.layout.single_dialog_view, null)
    val dialog = AlertDialog.Builder(context, R.style.AlertDialog)
        .setView(contentView)
        .create()
    dialog.window?.setContentView(contentView)

    contentView.findViewById<TextView>(R.id.tv_title).text = title
    contentView.findViewById<TextView>(R.id.tv_text).text = text
    contentView.findViewById<Button>(R.id.btn_ok).apply {
        this.text = okText
        // The click does not dismiss the dialog; onConfirm gets the dialog so the caller can
        // decide.
        setOnClickListener { onConfirm(dialog) }
    }

    // The dialog is already shown when it is returned.
    dialog.show()
    return dialog
}
