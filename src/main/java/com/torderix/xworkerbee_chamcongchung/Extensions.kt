/*
 * Helpers for the screens. They format an epoch-millisecond timestamp with a pattern, ask for the
 * soft keyboard, inflate a layout into a group, and expose an EditText's text as a flow. Each flow
 * call adds its own watcher to the field.
 */
package com.torderix.xworkerbee_chamcongchung

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.LayoutRes
import androidx.core.widget.doAfterTextChanged
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Each call builds a new formatter, so no SimpleDateFormat is shared between threads. Text such as
 * month names follows the device's default locale.
 */
fun convertTimeStampToString(timeStamp: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeStamp))

fun showKeyboard(context: Context, view: View) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * With attachToRoot false, the inflated view comes back unattached but laid out with this group's
 * parameters.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * The field's text, starting with what it holds now and updated after every change.
 */
fun EditText.getQueryTextChangeStateFlow(): StateFlow<String> {
    val query = MutableStateFlow(text.toString())
    doAfterTextChanged { query.value = it.toString() }
    return query
}

fun EditText.getQueryTextChangedFlow(): Flow<String> = getQueryTextChangeStateFlow()
