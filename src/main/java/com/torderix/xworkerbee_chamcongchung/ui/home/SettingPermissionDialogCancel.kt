/*
 * A stateless singleton listener that cancels its dialog on click and ignores which button was
 * pressed.
 */
package com.torderix.xworkerbee_chamcongchung.ui.home

import android.content.DialogInterface

object SettingPermissionDialogCancel : DialogInterface.OnClickListener  {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
