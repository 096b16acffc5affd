package com.torderix.xworkerbee_chamcongchung.base

import android.app.Dialog
import android.content.Context

/**
 * The dialog that covers the screen while the connection is lost.
 */
class NetworkDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
