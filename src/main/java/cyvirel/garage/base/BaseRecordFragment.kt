/*
 * Records, plays back and uploads one audio note for the fragments that extend this class.
 * MediaRecorder writes a single local file, MediaPlayer plays that same file, and Firebase Storage
 * keeps a remote copy at recordingRef. A new recording starts only after the user confirms a
 * dialog and the old remote copy is deleted or found to be absent. Stopping the recorder uploads
 * the local file to that same reference. Each button's state is set by isEnabled together with
 * alpha, 0.4 for dimmed and 1 for full, and while recording a Handler writes a seconds counter
 * into recordTime.
 */
package cyvirel.garage.base

import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageReference
import cyvirel.garage.R
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.viewmodel.InventoryViewModel
import java.io.File
import java.io.IOException
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

abstract class BaseRecordFragment : BaseFragment() {

    /**
     * Obtained with Koin's sharedViewModel, so it is scoped to the host activity and every
     * fragment using it gets the same InventoryViewModel instance.
     */
    protected val viewModel by sharedViewModel<InventoryViewModel>()

    /**
     * Holds at most one playback instance: startPlaying and stopPlaying both release the previous
     * one before replacing or clearing it.
     */
    private var player: MediaPlayer? = null
    /**
     * One fixed local path is shared by the recorder output, the player source and the upload, so
     * each new recording overwrites the previous file.
     */
    var outputFile: String = ""
    /**
     * Non-null only while a recording is active. stopRecording uses null to mean there is nothing
     * to stop and simply re-enables record.
     */
    var myAudioRecorder: MediaRecorder? = null
    var storageRef: StorageReference? = null
    /**
     * The remote object that is deleted before recording and uploaded to after stopping. While it
     * is null, the safe calls skip both the delete and the upload.
     */
    var recordingRef: StorageReference? = null

    /**
     * Timer state: updater reposts itself through timerHandler every second, and timerCount is the
     * next value to show. stopRecording clears all three.
     */
    private var timerHandler: Handler? = null
    private var updater: Runnable? = null
    private var timerCount = 0

    init {
        outputFile = "${activity?.filesDir?.absolutePath}/recording.3gp"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recomputed here, where the fragment is attached to its activity, so the path resolves to
        // the activity's filesDir followed by recording.3gp.
        outputFile = "${activity?.filesDir?.absolutePath}/recording.3gp"
    }

    /**
     * Enables or dims record, play and stop together. Visibility is not touched, so a hidden
     * button stays hidden.
     */
    protected fun enablePlayLayout(enable: Boolean) {
        if (!enable) {
            requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.record).alpha = 0.4f
            requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 0.4f
            requireView().findViewById<AppCompatImageView>(R.id.stop).isEnabled = false
            requireView().findViewById<AppCompatImageView>(R.id.stop).alpha = 0.4f
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
            requireView().findViewById<AppCompatImageView>(R.id.record).alpha = 1f
            requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = true
            requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 1f
            requireView().findViewById<AppCompatImageView>(R.id.stop).isEnabled = true
            requireView().findViewById<AppCompatImageView>(R.id.stop).alpha = 1f
        }
    }

    protected var isStart = false

    /**
     * The state for when nothing playable exists yet: only record is usable.
     */
    protected fun enableOnlyRecordLayout() {
        requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
        requireView().findViewById<AppCompatImageView>(R.id.record).alpha = 1f
        requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 0.4f
        requireView().findViewById<AppCompatImageView>(R.id.stop).isEnabled = false
        requireView().findViewById<AppCompatImageView>(R.id.stop).alpha = 0.4f
    }

    /**
     * The apply block runs before the result is assigned to player. If setDataSource or prepare
     * throws IOException, the buttons keep their state and player still holds the unprepared
     * instance until the next release. prepare() is the synchronous variant and runs on the
     * calling thread.
     */
    protected fun startPlaying() {
        player?.release()
        player = MediaPlayer().apply {
            try {
                setDataSource(outputFile)
                prepare()
                start()
                // While playing, play and record are dimmed so the file cannot be replaced or
                // played twice, and stop is shown and enabled.
                requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 0.4f
                requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = false
                requireView().findViewById<AppCompatImageView>(R.id.record).alpha = 0.4f
                requireView().findViewById<AppCompatImageView>(R.id.stop).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.stop).isEnabled = true
                requireView().findViewById<AppCompatImageView>(R.id.stop).alpha = 1f
                // Runs only on natural end of playback. It leaves stop visible but dimmed, whereas
                // stopPlaying hides it.
                setOnCompletionListener {
                    requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
                    requireView().findViewById<AppCompatImageView>(R.id.record).alpha = 1f
                    requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = true
                    requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 1f
                    requireView().findViewById<AppCompatImageView>(R.id.stop).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.stop).isEnabled = false
                    requireView().findViewById<AppCompatImageView>(R.id.stop).alpha = 0.4f
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses release rather than stop, so the next startPlaying builds a fresh player and plays from
     * the start. Exceptions such as requireView failing after the view is gone are swallowed.
     */
    protected fun stopPlaying() {
        try {
            player?.release()
            player = null
            requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = true
            requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 1f
            requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
            requireView().findViewById<AppCompatImageView>(R.id.record).alpha = 1f
            requireView().findViewById<AppCompatImageView>(R.id.stop).visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    /**
     * Recording never starts directly from here; it first goes through the confirmation dialog in
     * deleteRecording.
     */
    protected fun startRecording(orderId: String?) {
        deleteRecording()
    }

    /**
     * Asks for confirmation, then deletes the remote copy asynchronously before starting a new
     * recording, so the remote object and the new local file cannot both be treated as current.
     */
    private fun deleteRecording() {
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
        alertDialogBuilder.setTitle(getString(R.string.start_new_recording))
        alertDialogBuilder.setMessage(getString(R.string.delete_recording_dialogue_msg))
        alertDialogBuilder.run {

            val onClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    AlertDialog.BUTTON_POSITIVE -> {
                        showLoader()
                        // The delete is asynchronous. Success and an object-not-found failure both
                        // lead to the same recorder setup, and any other failure only shows a
                        // toast.
                        recordingRef?.delete()?.addOnSuccessListener {
                            try {
                                hideLoader()
                                // The calls follow the order MediaRecorder requires (source, then
                                // format, then encoder and output file, then prepare and start);
                                // calling them out of order throws IllegalStateException.
                                myAudioRecorder = MediaRecorder()
                                myAudioRecorder?.run {
                                    setAudioSource(MediaRecorder.AudioSource.MIC)
                                    setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                                    setOutputFile(outputFile)

                                    prepare()
                                    start()
                                    // Play and stop are hidden so playback cannot start on the
                                    // file while it is being written.
                                    requireView().findViewById<AppCompatImageView>(R.id.stop).visibility = View.GONE
                                    requireView().findViewById<AppCompatImageView>(R.id.play).visibility = View.GONE

                                    // Starts the visible counter from timerCount, which
                                    // stopRecording left at 0.
                                    updateTime()
                                }
                            } catch (e: Exception) {
                                // Releasing and nulling the half-built recorder makes a later
                                // stopRecording take the no-recorder branch and re-enable record.
                                // isAdded guards getString, which needs an attached fragment.
                                myAudioRecorder?.release()
                                myAudioRecorder = null
                                if (isAdded) CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                            }

                        }?.addOnFailureListener {
                            // No earlier recording to delete, so recording can start anyway
                            if (it is StorageException && it.errorCode == StorageException.ERROR_OBJECT_NOT_FOUND) {
                                try {
                                    hideLoader()
                                    myAudioRecorder = MediaRecorder()
                                    myAudioRecorder?.run {
                                        setAudioSource(MediaRecorder.AudioSource.MIC)
                                        setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                                        setOutputFile(outputFile)

                                        prepare()
                                        start()
                                        requireView().findViewById<AppCompatImageView>(R.id.stop).visibility = View.GONE
                                        requireView().findViewById<AppCompatImageView>(R.id.play).visibility = View.GONE
                                        updateTime()
                                    }

                                } catch (e: Exception) {
                                    myAudioRecorder?.release()
                                    myAudioRecorder = null
                                    if (isAdded) CommonUtils.showToast(activity, getString(R.string.sorry_error_occurred))
                                }
                            } else {
                                // Any other failure only hides the loader and shows a toast, and
                                // no recording starts.
                                try {
                                    hideLoader()
                                    CommonUtils.showToast(
                                        activity,
                                        getString(R.string.sorry_error_occurred)
                                    )
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }

            // The cancel button shares the listener, but BUTTON_NEUTRAL matches no branch of the
            // when, so pressing it only dismisses the dialog.
            setPositiveButton(getString(R.string.text_continue), onClickListener)
            setNeutralButton(getString(R.string.cancel), onClickListener)

        }
        // The run block only adds the buttons; the dialog is built and shown once the builder is
        // complete.
        alertDialogBuilder.create().show()
    }

    protected fun stopRecording() {
        try {
            // Record stays disabled while the upload runs. Only a successful upload, a failed stop,
            // or having no active recorder, enables it again.
            requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = false

            myAudioRecorder?.run {
                // stop() throws if no valid audio was captured yet, for example right after start.
                val stopped = try {
                    stop()
                    true
                } catch (e: RuntimeException) {
                    false
                }
                // Released whether or not stop succeeded, which frees the microphone either way.
                release()
                myAudioRecorder = null

                // Stops the counter and resets it, so the next recording's display starts again at
                // 0.
                timerHandler?.removeCallbacks(updater)
                timerHandler = null
                updater = null
                timerCount = 0

                requireView().findViewById<AppCompatTextView>(R.id.recordTime).text = ""

                // After a failed stop the file is not uploaded, and record is re-enabled right
                // away.
                if (!stopped) {
                    requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
                    return
                }

                // putFile writes the local file to recordingRef, replacing any object already
                // there. bottomViewText shows the uploading message until one of the listeners
                // hides it.
                val file = Uri.fromFile(File(outputFile))
                val uploadTask = recordingRef?.putFile(file)
                requireView().findViewById<AppCompatTextView>(R.id.bottomViewText).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.bottomViewText).text = getString(R.string.uploading_data)

                uploadTask?.addOnFailureListener {
                    // Upload listeners can fire after the view is destroyed. The early return
                    // avoids requireView throwing in that case.
                    if (view == null) return@addOnFailureListener
                    CommonUtils.showToast(activity!!, getString(R.string.data_fail))
                    requireView().findViewById<AppCompatTextView>(R.id.bottomViewText).visibility = View.GONE
                }?.addOnSuccessListener {
                    if (view == null) return@addOnSuccessListener
                    CommonUtils.showToast(activity!!, getString(R.string.data_success))
                    requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
                    requireView().findViewById<AppCompatImageView>(R.id.play).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.play).isEnabled = true
                    requireView().findViewById<AppCompatImageView>(R.id.play).alpha = 1f
                    requireView().findViewById<AppCompatTextView>(R.id.bottomViewText).visibility = View.GONE
                }
                // Forces the run block to return non-null. Otherwise a null upload chain, as when
                // recordingRef is null, would also trigger the elvis branch below.
                Unit
            } ?: run {
                // Reached only when no recorder was active, so nothing is uploaded and record is
                // simply enabled again.
                requireView().findViewById<AppCompatImageView>(R.id.record).isEnabled = true
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Handler() with no arguments binds to the calling thread's Looper. The first post runs
     * immediately and shows 0; each run then increments the count and reposts after 1000 ms. For
     * example, at about 3 seconds the text shows 3 and timerCount is 4.
     */
    fun updateTime() {
        try {
            timerHandler = Handler()
            timerHandler?.run {
                updater = Runnable {
                    requireView().findViewById<AppCompatTextView>(R.id.recordTime).text = getString(R.string.sec_string, timerCount)
                    timerCount++
                    timerHandler?.postDelayed(updater, 1000)
                }
                timerHandler?.post(updater)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Stops the timer and frees the player and recorder so none of them outlive the view. A
     * recording still in progress is released without being stopped or uploaded.
     */
    override fun onDestroyView() {
        try {
            timerHandler?.removeCallbacks(updater)
            player?.release()
            player = null
            myAudioRecorder?.release()
            myAudioRecorder = null
            super.onDestroyView()
        } catch (e: Exception) {

        }
    }
    
}
