/*
 * Checks a fixed list of runtime permissions for one Activity and requests the whole list when any
 * is missing. A false return from checkPermissions means a request was sent, and the grant results
 * from the Activity's permission callback are reduced to one Boolean by processPermissionsResult.
 */
package cyvirel.garage.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class ManagePermissions(val context: Context, val list: List<String>, val code: Int) {

    fun checkPermissions(): Boolean {
        // Each check gives 0 for granted and -1 for denied, so the sum is 0 only when all are
        // granted; two denials give -2, and an empty list counts as granted.
        return if (isPermissionsGranted() != PackageManager.PERMISSION_GRANTED) {
            requestPermissions()
            false
        } else {
            true
        }
    }

    // Check permissions at runtime
    private fun isPermissionsGranted(): Int {
        // PERMISSION_GRANTED : Constant Value: 0
        // PERMISSION_DENIED : Constant Value: -1
        var counter: Int = 0
        for (permission in list) {
            counter += ContextCompat.checkSelfPermission(context, permission)
        }
        return counter
    }

     private fun deniedPermission(): String{
        for (permission in list) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) return permission
        }
        return ""
    }

    private fun requestPermissions() {
        val denied = deniedPermission()
        // The context must be an Activity or this cast throws; both branches request the full
        // list, and only the rationale branch shows a toast.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, denied)) {
            CommonUtils.showToast(this.context, "Should show an explanation.")
            ActivityCompat.requestPermissions(context, list.toTypedArray(), code)
        } else {
            ActivityCompat.requestPermissions(context, list.toTypedArray(), code)
        }
    }

    fun processPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        var result = 0
        if (grantResults.isNotEmpty()) {
            for (item in grantResults) {
                result += item
            }
        }
        // requestCode and permissions are ignored; results [0, -1] sum to -1 and give false, as
        // does an empty array.
        return if (grantResults.isNotEmpty() && result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }
}
