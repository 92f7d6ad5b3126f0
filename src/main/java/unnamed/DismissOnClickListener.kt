/*
 * Shared dialog button listener that dismisses the clicked dialog whatever button was pressed.
 */
package unnamed

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss();
    }
}
