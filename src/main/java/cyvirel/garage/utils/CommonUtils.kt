/*
 * Collects app-wide helpers in one singleton object: a tap-debounce check, network and keyboard
 * checks, toasts, date parsing and formatting, Gson-based model copying, multipart bodies,
 * signature saving, fragment transactions and a family of date and time picker dialogs. The picker
 * helpers take the target text view and the activity as WeakReferences and re-read them when the
 * dialog opens and again when a value is set, doing nothing if either has been collected. Several
 * pickers also post an EventBus event after writing the picked date, so screens that listen can
 * refresh. All dates are read and written with English-locale SimpleDateFormat, mostly in the
 * yyyy-MM-dd form. The only state mutated between calls is the last click time used by
 * isDoubleClick.
 */
package cyvirel.garage.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import cyvirel.garage.App
import cyvirel.garage.R
import cyvirel.garage.api.createorder.FleetDetails
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.eventbus.UpdateDateEvent
import cyvirel.garage.network.Result
import cyvirel.garage.state.ResultState

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus

object CommonUtils {
    /**
     * Time in milliseconds of the previous isDoubleClick call, shared by every caller of this
     * object.
     */
    private var lastClickTime : Long = 0
    /**
     * Window in milliseconds within which a second isDoubleClick call counts as a double click.
     */
    private var DOUBLE_CLICK_TIME_DELTA : Long = 1000 //milliseconds
    /**
     * Server date pattern read by getFormattedDateFormServer, getFormattedDateData and
     * getMilisecondsFromString.
     */
    private var yyyyMmDd : String = "yyyy-MM-dd"

    /**
     * Returns true when less than one second has passed since the previous call from any caller.
     * Example: calls 400 ms apart give false, then true. Each call moves lastClickTime forward, so
     * steady taps 900 ms apart keep returning true after the first.
     */
    fun isDoubleClick() : Boolean {
        val clickTime = System.currentTimeMillis ()
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            // Updated on both paths, so the window is always measured from the latest call, not
            // the latest accepted click.
            lastClickTime = clickTime
            return true
        }
        lastClickTime = clickTime
        return false
    }

    /**
     * To check Internet Connectivity
     */
    fun isConnectionAvailable(context : Context?) : Boolean {
        // A null context is treated as offline rather than an error.
        if (context != null) {
            val connectivityManager : ConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo : NetworkInfo? = connectivityManager.activeNetworkInfo
            // True only when there is an active network and it reports itself connected.
            return!(netInfo == null || !netInfo.isConnected)
        }
        return false
    }

    /**
     * To show toast
     */
    fun showToast(context : Context?, message: String, isShortSize: Boolean = false) {
        // A null context silently shows nothing.
        if (context != null) {
            val lowerCaseToastString : String = message.toLowerCase(Locale.ENGLISH)
            // Any message containing "no data", in any case, is always shown long, whatever
            // isShortSize says.
            if (lowerCaseToastString.contains("no data")) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(
                    context,
                    message,
                    if (!isShortSize) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Reformats a date string from inFormat to outFormat, both in English. If parse gives null,
     * today's date is formatted instead. A string that cannot be parsed makes parse throw, and the
     * result is then the empty string.
     */
    fun getFormattedDate(inFormat: String, outFormat: String, dateToBeParsed: String): String {
        val inputDateFormat: SimpleDateFormat = SimpleDateFormat(inFormat, Locale.ENGLISH)
        val outputDateFormat: SimpleDateFormat = SimpleDateFormat(outFormat, Locale.ENGLISH)
        try {
            val parsedDate: Date? = inputDateFormat.parse(dateToBeParsed)
            return outputDateFormat.format(parsedDate ?: Date())
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Hide keyboard
     * @param act: Activity
     */
    fun hideKeyboard(act: Activity?) {
        // Does nothing unless the activity has a focused view, because the window token for hiding
        // comes from that view.
        if (act != null) {
            val view : View? = act.currentFocus
            if (view != null) {
                val inputMethodManager : InputMethodManager =
                    act.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

                // Also sets the window to resize for the soft keyboard after hiding it.
                act.window
                    .setSoftInputMode(
                        WindowManager
                            .LayoutParams
                            .SOFT_INPUT_ADJUST_RESIZE
                    )
            }
        }
    }

    /**
     * Show keyboard
     * @param act: Activity
     */
    fun showKeyboard(act: Activity?) {
        // Like hideKeyboard, needs a focused view; without one the keyboard is not shown.
        if (act != null) {
            val view : View? = act.currentFocus
            if (view != null) {
                val inputMethodManager : InputMethodManager =
                    act.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // toggleSoftInput flips the keyboard state, so calling this while it is already
                // shown can hide it.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

                act.window
                    .setSoftInputMode(
                        WindowManager
                            .LayoutParams
                            .SOFT_INPUT_ADJUST_RESIZE
                    )
            }
        }
    }

    /**
     * Reified safe cast: gives null instead of throwing when the value is not a T. Only T's class
     * is checked at runtime; type arguments such as the element type of a List are erased and not
     * verified.
     */
    inline fun <reified T> genericCastOrNull(anything : Any?) : T? {
        return anything as? T
    }

    /**
     * Copies anything into a T through Gson (toJson, then fromJson with T's full generic type), so
     * a list or map read off a response becomes a List<CarUser> or a model. Null gives null.
     */
    inline fun <reified T> getModelFromObject(anything : Any?) : T? {
        val gson = Gson()
        return gson.fromJson<T>(gson.toJson(anything), object : TypeToken<T>() {}.type)
    }

    /**
     * The data of a ResultState.Success or the body of a Result.Success; anything else is given
     * back as it is.
     */
    fun getSummaryDataFromResult(result : Any?) : Any? {
        return when (result) {
            is ResultState.Success -> result.data
            is Result.Success<*> -> result.body
            else -> result
        }
    }

    /**
     * Wraps a plain string as a request body typed multipart/form-data, for use as a text part of
     * a multipart upload. OkHttp encodes the string as UTF-8 when the media type gives no charset.
     */
    fun createPartFromString(param : String) : RequestBody {
        return param.toRequestBody("multipart/form-data".toMediaTypeOrNull())
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to a fixed path under the app's private files
     * directory and returns that file. Every call targets the same Signature.jpg, so a new
     * signature always replaces the old one. Returns null when the activity or bitmap is null,
     * when compress reports failure, or when writing throws.
     */
    fun saveSignature(activity : FragmentActivity?, bmp : Bitmap?) : File? {
        if (activity != null && bmp != null) {
            val path =
                activity.filesDir.toString()
            val newFolder = "/Garage/Inventory/Signature"
            val fileName = "Signature.jpg"
            val dir = File(path + newFolder)
            // mkdirs creates every missing folder on the path and does nothing if they already
            // exist.
            dir.mkdirs()
            val file = File(dir, fileName)
            // The previous file is deleted first so that no stale signature is left if this write
            // fails.
            if (file.exists()) {
                file.delete()
            }
            // Opening the stream sits outside the try, so a failure to create the file propagates
            // to the caller rather than giving null.
            val outputStream = FileOutputStream(file)
            try {
                val bResult = bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                outputStream.flush()
                outputStream.close()
                // compress returns false when the bitmap could not be encoded, and then no file is
                // returned even though one may exist on disk.
                return if (bResult) {
                    file
                } else {
                    null
                }
            } catch (e : Exception) {
                e.printStackTrace()
            } finally {
                // The stream may already be closed from the try block; a second close is harmless,
                // and any error from it is ignored.
                try {
                    outputStream.close()
                } catch (e : Exception) {
                }
            }
        }
        return null
    }

    /**
     * Opens a date picker on today that cannot go past the current moment, and writes the picked
     * date into the text view in outDateFormat. The weak references let the dialog outlive a
     * destroyed screen without keeping its views alive.
     */
    fun showDatePicker(
        outDateFormat : String,
        textView : WeakReference<AppCompatTextView>,
        act : WeakReference<FragmentActivity>
    ) {
        val calendar : Calendar = Calendar.getInstance()
        val currentYear : Int = calendar.get(Calendar.YEAR)
        val currentMonth : Int = calendar.get(Calendar.MONTH)
        val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)

        val onDateSetListener : DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker : DatePicker, year : Int, month : Int, day : Int) {
                    val view : TextView? = textView.get()
                    if (view != null) {
                        // A fresh Calendar keeps the current time of day; only year, month and day
                        // come from the picker.
                        val cal : Calendar = Calendar.getInstance()
                        cal.set(Calendar.YEAR, year)
                        cal.set(Calendar.MONTH, month)
                        cal.set(Calendar.DAY_OF_MONTH, day)
                        val sdf : SimpleDateFormat = SimpleDateFormat(outDateFormat, Locale.ENGLISH)
                        view.text = sdf.format(cal.time)
                    }
                }
            }

        val activity : FragmentActivity? = act.get()
        if (activity != null) {
            val datePickerDialog : DatePickerDialog = DatePickerDialog(
                activity,
                onDateSetListener,
                currentYear,
                currentMonth,
                currentDay
            )
            val datePicker : DatePicker = datePickerDialog.datePicker
            // maxDate is now, taken when the picker is built, so future days are disabled.
            datePicker.maxDate = calendar.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Opens a picker on the date already shown in the text view and caps it at endCalendar. The
     * text must be day-month-year separated by dashes; fewer than three parts means no dialog is
     * shown at all. After a pick, the new date is written in outDateFormat and an UpdateDateEvent
     * is posted.
     */
    fun selectedFromDatePicker(
        outDateFormat : String,
        textView : WeakReference<AppCompatTextView>,
        endCalendar : Calendar,
        act : WeakReference<FragmentActivity>
    ) {
        val calendar : Calendar = Calendar.getInstance()
        val view : TextView? = textView.get()
        if (view != null) {
            val textViewDate : String = view.text.toString()
            val dateList : List<String> = textViewDate.split("-")
            if (dateList.isNotEmpty() && dateList.size >= 3) {
                // Index 2 is the year and index 0 the day. Calendar months start at 0, so "07" for
                // July becomes 6. A part that is not a number throws NumberFormatException here.
                calendar.set(dateList[2].toInt(), dateList[1].toInt() - 1, dateList[0].toInt())
                val currentYear : Int = calendar.get(Calendar.YEAR)
                val currentMonth : Int = calendar.get(Calendar.MONTH)
                val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)

                val onDateSetListener : DatePickerDialog.OnDateSetListener =
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(datePicker : DatePicker, year : Int, month : Int, day : Int) {
                            val tv : AppCompatTextView? = textView.get()
                            if (tv != null) {
                                val cal : Calendar = Calendar.getInstance()
                                cal.set(Calendar.YEAR, year)
                                cal.set(Calendar.MONTH, month)
                                cal.set(Calendar.DAY_OF_MONTH, day)
                                val sdf : SimpleDateFormat =
                                    SimpleDateFormat(outDateFormat, Locale.ENGLISH)
                                tv.text = sdf.format(cal.time)

                                // Posted only when the text view still exists and has been
                                // updated, so listeners can reread it.
                                val event = UpdateDateEvent("Update date view in settlement")
                                EventBus.getDefault().post(event)
                            }
                        }
                    }

                val activity : FragmentActivity? = act.get()
                if (activity != null) {
                    val datePickerDialog : DatePickerDialog = DatePickerDialog(
                        activity,
                        onDateSetListener,
                        currentYear,
                        currentMonth,
                        currentDay
                    )
                    val datePicker : DatePicker = datePickerDialog.datePicker
                    datePicker.maxDate = endCalendar.timeInMillis
                    datePickerDialog.show()
                }
            }
        }
    }

    /**
     * Same flow as selectedFromDatePicker, reading day-month-year from the text view, but both
     * bounds are optional: endCalendar sets the latest selectable day and minCalendar the
     * earliest, and a null bound leaves that side open.
     */
    fun selectedToDatePicker(
        outDateFormat : String,
        textView : WeakReference<AppCompatTextView>,
        endCalendar : Calendar?,
        minCalendar : Calendar?,
        act : WeakReference<FragmentActivity>
    ) {
        val calendar : Calendar = Calendar.getInstance()
        val view : TextView? = textView.get()
        if (view != null) {
            val textViewDate : String = view.text.toString()
            val dateList : List<String> = textViewDate.split("-")
            if (dateList.isNotEmpty() && dateList.size >= 3) {
                calendar.set(dateList[2].toInt(), dateList[1].toInt() - 1, dateList[0].toInt())
                val currentYear : Int = calendar.get(Calendar.YEAR)
                val currentMonth : Int = calendar.get(Calendar.MONTH)
                val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)
                val onDateSetListener : DatePickerDialog.OnDateSetListener =
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(datePicker : DatePicker, year : Int, month : Int, day : Int) {
                            val tv : AppCompatTextView? = textView.get()
                            if (tv != null) {
                                val cal : Calendar = Calendar.getInstance()
                                cal.set(Calendar.YEAR, year)
                                cal.set(Calendar.MONTH, month)
                                cal.set(Calendar.DAY_OF_MONTH, day)
                                val sdf : SimpleDateFormat =
                                    SimpleDateFormat(outDateFormat, Locale.ENGLISH)
                                tv.text = sdf.format(cal.time)

                                val event = UpdateDateEvent("Update date view in settlement")
                                EventBus.getDefault().post(event)
                            }
                        }
                    }
                val activity : FragmentActivity? = act.get()
                if (activity != null) {
                    val datePickerDialog : DatePickerDialog = DatePickerDialog(
                        activity,
                        onDateSetListener,
                        currentYear,
                        currentMonth,
                        currentDay
                    )
                    if (endCalendar != null) {
                        val datePicker : DatePicker = datePickerDialog.datePicker
                        datePicker.maxDate = endCalendar.timeInMillis
                    }
                    if (minCalendar != null) {
                        val datePicker : DatePicker = datePickerDialog.datePicker
                        datePicker.minDate = minCalendar.timeInMillis
                    }

                    datePickerDialog.show()
                }
            }
        }
    }


    /**
     * Variant of selectedToDatePicker that adds a neutral "No ETD" button and reads the text as
     * year-month-day, with the year at index 0. When the text is "No ETD" or has fewer than three
     * dash-separated parts, the dialog still opens, on today.
     */
    fun selectedToDatePickerWithButton(
        outDateFormat : String,
        textView : WeakReference<AppCompatTextView>,
        endCalendar : Calendar?,
        minCalendar : Calendar?,
        act : WeakReference<FragmentActivity>
    ) {
        val calendar : Calendar = Calendar.getInstance()
        val view : TextView? = textView.get()
        if (view != null) {
            var dateList : List<String>? = listOf()
            // The sentinel text is swapped for a one-element list so it is never split and parsed
            // as numbers.
            if (view.text.toString() == "No ETD") {
                dateList = listOf("No ETD")
            } else {
                val textViewDate : String = view.text.toString()
                dateList = textViewDate.split("-")
            }


            if (dateList!!.isNotEmpty()) {
                if (dateList!!.size >= 3) {
                    // Only a full three-part text moves the calendar; otherwise it stays on the
                    // current date.
                    calendar.set(dateList[0].toInt(), dateList[1].toInt() - 1, dateList[2].toInt())
                }
                val currentYear : Int = calendar.get(Calendar.YEAR)
                val currentMonth : Int = calendar.get(Calendar.MONTH)
                val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)
                val onDateSetListener : DatePickerDialog.OnDateSetListener =
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(
                            datePicker : DatePicker,
                            year : Int,
                            month : Int,
                            day : Int
                        ) {
                            val tv : AppCompatTextView? = textView.get()
                            if (tv != null) {
                                val cal : Calendar = Calendar.getInstance()
                                cal.set(Calendar.YEAR, year)
                                cal.set(Calendar.MONTH, month)
                                cal.set(Calendar.DAY_OF_MONTH, day)
                                val sdf : SimpleDateFormat =
                                    SimpleDateFormat(outDateFormat, Locale.ENGLISH)
                                tv.text = sdf.format(cal.time)

                                val event = UpdateDateEvent("Update date view in settlement")
                                EventBus.getDefault().post(event)
                            }
                        }
                    }

                val activity : FragmentActivity? = act.get()
                if (activity != null) {
                    val datePickerDialog : DatePickerDialog = DatePickerDialog(
                        activity,
                        onDateSetListener, currentYear, currentMonth, currentDay
                    )
                    // The neutral button writes "No ETD" directly and, unlike a picked date, posts
                    // no UpdateDateEvent.
                    datePickerDialog.setButton(
                        DialogInterface.BUTTON_NEUTRAL, "No ETD"
                    ) { _, _ ->
                        val textView = textView.get()
                        if (textView != null) {
                            textView.text = "No ETD"
                        }
                    }
                    if (endCalendar != null) {
                        val datePicker : DatePicker = datePickerDialog.datePicker
                        datePicker.maxDate = endCalendar.timeInMillis
                    }
                    if (minCalendar != null) {
                        val datePicker : DatePicker = datePickerDialog.datePicker
                        datePicker.minDate = minCalendar.timeInMillis
                    }
                    datePickerDialog.show()
                }
            }
        }
    }

    /**
     * Overload for edit texts: opens on today with future days disabled and writes the picked date
     * through the dateFilterFormat string resource. The month is shifted by one from the picker's
     * zero-based value, so July is passed as 7.
     */
    fun showDatePicker(
        textView : WeakReference<AppCompatEditText>,
        act : WeakReference<FragmentActivity>
    ) {
        val calendar : Calendar = Calendar.getInstance()
        val currentYear : Int = calendar.get(Calendar.YEAR)
        val currentMonth : Int = calendar.get(Calendar.MONTH)
        val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)

        val onDateSetListener : DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker : DatePicker, year : Int, month : Int, day : Int) {
                    val view : TextView? = textView.get()
                    if (view != null) {
                        view.setText(
                            App.applicationContext().getString(
                                R.string.dateFilterFormat,
                                year,
                                (month + 1),
                                day
                            )
                        )
                    }
                }
            }

        val activity : FragmentActivity? = act.get()
        if (activity != null) {
            val datePickerDialog : DatePickerDialog = DatePickerDialog(
                activity,
                onDateSetListener,
                currentYear,
                currentMonth,
                currentDay
            )
            val datePicker : DatePicker = datePickerDialog.datePicker
            datePicker.maxDate = calendar.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Opens a 24-hour time picker on the current time. The hour and minute are zero-padded to two
     * characters, so 9:05 is passed to timeFilterFormat as "09" and "05". With shouldAppend, the
     * formatted time is added after a space to the text already in the view; otherwise it replaces
     * the text.
     */
    fun showTimePicker(
        textView : WeakReference<AppCompatTextView>,
        act : WeakReference<FragmentActivity>,
        shouldAppend : Boolean = false
    ) {
        val calendar : Calendar = Calendar.getInstance()
        val currentHour : Int = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute : Int = calendar.get(Calendar.MINUTE)

        val onDateSetListener : TimePickerDialog.OnTimeSetListener =
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view : TimePicker, hour : Int, minute : Int) {
                    val view : TextView? = textView.get()
                    if (view != null) {
                        if (shouldAppend) {
                            view.text = StringBuilder().append(view.text.toString() + " ").append(
                                App.applicationContext().getString(
                                    R.string.timeFilterFormat,
                                    if (hour < 10) {
                                        "0" + hour.toString()
                                    } else {
                                        hour.toString()
                                    },
                                    if (minute < 10) {
                                        "0" + minute.toString()
                                    } else {
                                        minute.toString()
                                    }
                                )
                            ).toString()
                        } else {
                            view.text = App.applicationContext().getString(
                                R.string.timeFilterFormat,
                                if (hour < 10) {
                                    "0" + hour.toString()
                                } else {
                                    hour.toString()
                                },
                                if (minute < 10) {
                                    "0" + minute.toString()
                                } else {
                                    minute.toString()
                                }
                            )
                        }
                    }
                }
            }

        val activity : FragmentActivity? = act.get()
        if (activity != null) {
            val timePickerDialog : TimePickerDialog = TimePickerDialog(
                activity,
                onDateSetListener, currentHour, currentMinute, true
            )
            timePickerDialog.show()
        }
    }


    /**
     * Date picker that always opens on today but whose selectable range is built around
     * windowStartDate (yyyy-MM-dd, or now when absent or unparseable). restrictPast sets the
     * earliest day and restrictFuture the latest. Without flexiWindow both bounds equal the start,
     * so with both flags on only that one day is selectable. With flexiWindow the range widens by
     * flexiWindowDurationInDays on each side; the default 2 days is 172,800,000 ms. The pick is
     * always written as yyyy-MM-dd.
     */
    fun showDatePickerTV(
        textView : WeakReference<AppCompatTextView>,
        act : WeakReference<FragmentActivity>,
        restrictPast : Boolean = true,
        restrictFuture : Boolean = true,
        flexiWindow : Boolean = false,
        flexiWindowDurationInDays : Long = 2,
        windowStartDate : String? = null
    ) {
        val calendar : Calendar = Calendar.getInstance()
        var windowStartDatePassed : Date = calendar.time
        if (windowStartDate != null) {
            val sdf : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

            try {
                // A parsed date lands at local midnight, while the fallback keeps the current time
                // of day, which shifts the bounds by up to a day.
                windowStartDatePassed = sdf.parse(windowStartDate) ?: calendar.time
            } catch (e : Exception) {
                windowStartDatePassed = calendar.time
            }
        }

        val currentYear : Int = calendar.get(Calendar.YEAR)
        val currentMonth : Int = calendar.get(Calendar.MONTH)
        val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)

        val onDateSetListener : DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker : DatePicker, year : Int, month : Int, day : Int) {
                    val view : TextView? = textView.get()
                    if (view != null) {
                        // Reuses the captured calendar; it is not read again after the dialog is
                        // built, so changing it here does not move the bounds.
                        calendar.set(year, month, day)
                        val sdf : SimpleDateFormat =
                            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        view.text = sdf.format(calendar.time)
                    }
                }
            }

        val activity : FragmentActivity? = act.get()
        if (activity != null) {
            val datePickerDialog : DatePickerDialog = DatePickerDialog(
                activity,
                onDateSetListener,
                currentYear,
                currentMonth,
                currentDay
            )

            if (restrictPast) {
                if (flexiWindow) {
                    val datePicker : DatePicker = datePickerDialog.datePicker
                    // Earliest day is the start minus the window, in milliseconds.
                    datePicker.minDate =
                        windowStartDatePassed.time - (TimeUnit.MILLISECONDS.convert(
                            flexiWindowDurationInDays,
                            TimeUnit.DAYS
                        ))
                } else {
                    val datePicker : DatePicker = datePickerDialog.datePicker
                    datePicker.minDate = windowStartDatePassed.time
                }
            }
            if (restrictFuture) {
                if (flexiWindow) {
                    val datePicker : DatePicker = datePickerDialog.datePicker
                    // Latest day is the start plus the window, in milliseconds.
                    datePicker.maxDate =
                        windowStartDatePassed.time + (TimeUnit.MILLISECONDS.convert(
                            flexiWindowDurationInDays,
                            TimeUnit.DAYS
                        ))
                } else {
                    val datePicker : DatePicker = datePickerDialog.datePicker
                    datePicker.maxDate = windowStartDatePassed.time
                }
            }
            datePickerDialog.show()
        }
    }

    /**
     * Opens a picker on today with past days disabled and writes the pick as yyyy-MM-dd. Both
     * branches write the text the same way; only when pickerType is not "START_DATE_PICKER" is a
     * BaseEventBusModel("Update start date") posted as well.
     */
    fun showDateWithMinDatePicker (
        pickerType :  String,
        textView : WeakReference<AppCompatTextView>,
        act : WeakReference<FragmentActivity>
    ) {
        val calendar : Calendar = Calendar.getInstance()

        val currentYear : Int = calendar.get(Calendar.YEAR)
        val currentMonth : Int = calendar.get(Calendar.MONTH)
        val currentDay : Int = calendar.get(Calendar.DAY_OF_MONTH)

        val onDateSetListener : DatePickerDialog.OnDateSetListener =
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker : DatePicker, year : Int, month : Int, day : Int) {
                    if (pickerType == "START_DATE_PICKER") {
                        val view : TextView? = textView.get()
                        if(view != null) {
                            calendar.set(year, month, day)
                            val sdf : SimpleDateFormat =
                                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                            view.text = sdf.format(calendar.time)
                        }
                    } else {
                        val view : TextView? = textView.get()
                        if(view != null) {
                            calendar.set(year, month, day)
                            val sdf : SimpleDateFormat =
                                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                            view.text = sdf.format(calendar.time)
                            // Any exception thrown while posting, including one raised by a
                            // subscriber, is caught and printed so the picked date stays written.
                            try {
                                val event = BaseEventBusModel("Update start date")
                                EventBus.getDefault().post(event)
                            } catch (e : Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }


        val activity : FragmentActivity? = act.get()
        if (activity != null) {
            val datePickerDialog : DatePickerDialog = DatePickerDialog(
                activity,
                onDateSetListener,
                currentYear,
                currentMonth,
                currentDay
            )
            val datePicker : DatePicker = datePickerDialog.datePicker
            // minDate is the moment the dialog is built, so today stays selectable but earlier
            // days do not.
            datePicker.minDate = calendar.timeInMillis
            datePickerDialog.show()
        }
    }

    /**
     * Turns a yyyy-MM-dd server date into a short English label: abbreviated weekday, unpadded
     * day, abbreviated month and two-digit year, so day "09" of month "07" reads as "9 Jul". Null
     * or unparseable input gives null, since parsing the empty string throws.
     */
    fun getFormattedDateFormServer(strDate : String?) : String? {
        val inputFormat : SimpleDateFormat = SimpleDateFormat(yyyyMmDd, Locale.ENGLISH)

        var oldDate : Date? = null
        try {
            oldDate = inputFormat.parse(strDate ?: "")
        } catch (ignored : Exception) {
        }

        if (oldDate == null) {
            return null
        }

        val outputFormat : SimpleDateFormat = SimpleDateFormat("EEE, d MMM yy", Locale.ENGLISH)
        return outputFormat.format(oldDate)
    }

    /**
     * Same parsing as getFormattedDateFormServer, but outputs dd/MM/yyyy with a four-digit year;
     * null or unparseable input gives null.
     */
    fun getFormattedDateData(strDate : String?) : String? {
        val inputFormat : SimpleDateFormat = SimpleDateFormat(yyyyMmDd, Locale.ENGLISH)

        var oldDate : Date? = null
        try {
            oldDate = inputFormat.parse(strDate ?: "")
        } catch (ignored : Exception) {
        }

        if (oldDate == null) {
            return null
        }

        val outputFormat : SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        return outputFormat.format(oldDate)
    }

    fun parseDouble(value : String?) : Double? {
        return if (value == null || value.equals("", ignoreCase = true)) {
            0.0
        } else {
            value.toDouble()
        }
    }

    /**
     * Returns the epoch milliseconds of a yyyy-MM-dd date at local midnight, or 0 when the input
     * is null or cannot be parsed, so 0 cannot be told apart from a failed parse.
     */
    fun getMilisecondsFromString(input : String?) : Long {
        var milisecond : Long = 0
        try {
            val inputFormat : SimpleDateFormat = SimpleDateFormat(yyyyMmDd, Locale.ENGLISH)
            val oldDate : Date? = inputFormat.parse(input ?: "")
            if (oldDate != null) {
                milisecond = oldDate.time
            }
        } catch (ignored : Exception) {
        }
        return milisecond
    }

    @JvmOverloads
    fun addFragmentUtil(
        mActivity : FragmentActivity?,
        mFragment : BaseFragment?,
        addToBackStack :  Boolean = true,
        target : Int = R.id.fragment_container
    ) {
        hideKeyboard(mActivity)
        if(mActivity !=  null && mFragment != null) {
            try {
                val tr : FragmentTransaction = mActivity.supportFragmentManager.beginTransaction()
                tr.add(target, mFragment)
                if (addToBackStack) {
                    tr.addToBackStack(mFragment.javaClass.name)
                }
                tr.commit()
            }catch (exception: Exception) {

            }
        }
    }

    @JvmOverloads
    fun replaceFragmentUtil(
        mActivity : FragmentActivity?,
        mFragment : BaseFragment?,
        addToBackStack :  Boolean = true,
        target : Int = R.id.fragment_container
    ) {
        hideKeyboard(mActivity)
        if(mActivity !=  null && mFragment != null) {
            val tr : FragmentTransaction = mActivity.supportFragmentManager.beginTransaction()
            tr.replace(target, mFragment)
            if (addToBackStack) {
                tr.addToBackStack(mFragment.javaClass.name)
            }
            tr.commit()
        }
    }

    fun clearBackStackAndAddFragment(
        mActivity : FragmentActivity?,
        mFragment : BaseFragment?,
        addToBackStack :  Boolean = true,
        target : Int = R.id.fragment_container
    ) {
        if(mActivity != null) {
            val fm = mActivity.supportFragmentManager
            // popBackStackImmediate runs each pop at once, so the count has dropped before the
            // loop checks it again.
            while (fm.backStackEntryCount != 0) {
                fm.popBackStackImmediate()
            }
            addFragmentUtil(mActivity, mFragment, addToBackStack, target)
        }
    }

    /**
     * True only when the fleet's fleetType equals 1.
     */
    fun isRetailTypeFleet(fleet : FleetDetails) : Boolean {
        return fleet.fleetType == 1
    }

    /**
     * Returns false and shows a toast unless the order's orderOf equals "Garage", ignoring case.
     * Both branches apply the same check, whatever the order type. A null model or null orderOf
     * fails the comparison, so it also gives false with the toast.
     */
    fun checkAllowPackageChanges(mActivity: FragmentActivity?, jobCardOrderDetailModel: OrderModel?) : Boolean {
        val orderType =
            jobCardOrderDetailModel?.orderType ?: -1
        if (orderType == 103) {
            if (!jobCardOrderDetailModel?.orderOf.equals("Garage", ignoreCase = true)) {
                showToast(mActivity, "CyviRel order package items can't be edited")
                return false
            }
        } else {
            if (!jobCardOrderDetailModel?.orderOf.equals("Garage", ignoreCase = true)) {
                showToast(mActivity, "CyviRel order package items can't be edited")
                return false
            }
        }
        return true
    }
    /**
     * To format amount number with starting unit digit as Zero
     */
    fun amountFormatter(amt: String): String {
        // Formats the amount as a whole number with thousands separators; DecimalFormat uses the
        // last grouping interval, so groups are of three. Example: "1234567" gives "1,234,567" and
        // "1234.6" rounds to "1,235". Empty input gives "0.0", and non-numeric text makes toFloat
        // throw.
        return if (amt.isNotEmpty()) {
            val formatter = DecimalFormat("##,##,##0")
            formatter.format(amt.toFloat())
        } else
            "0.0"
    }
}
