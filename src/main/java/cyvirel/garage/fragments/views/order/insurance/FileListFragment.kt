/*
 * Shows the insurance document types of one order as a list and lets the user attach images to a
 * row, then uploads them through the shared OrderViewModel. On resume with an empty list, it reads
 * the order from the arguments and requests the file name list, and the observer appends the
 * returned types to fileList. Tapping a row stores clickedPosition, checks camera and storage
 * permissions on API 23 and up, then calls openImageGallery with request code 124. The parent
 * BaseActivity forwards the picker result here, which updates that row, starts an upload and
 * redraws the row. clickedPosition is the state shared by the click, permission result, picker
 * result and upload failure handlers.
 */
package cyvirel.garage.fragments.views.order.insurance

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cyvirel.garage.R
import cyvirel.garage.api.response.FileListResponse
import cyvirel.garage.api.response.ImageResponse
import cyvirel.garage.api.response.InsuranceType
import cyvirel.garage.api.response.OrderModel
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.eventbus.PageChangedEvent
import cyvirel.garage.fragments.adapters.order.FileListAdapter
import cyvirel.garage.images.ImagePicker
import cyvirel.garage.interfaces.DialogClick
import cyvirel.garage.interfaces.RecyclerItemClickListener
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.AppENUM
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.EventObserver
import cyvirel.garage.utils.ManagePermissions
import cyvirel.garage.utils.setSafeOnClickListener
import cyvirel.garage.viewmodel.OrderViewModel
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FileListFragment : BaseFragment(), RecyclerItemClickListener, DialogClick,
    BaseActivity.ActivityEventsListener {

    /**
     * Koin scopes this view model to the host activity, so other fragments of the order screen
     * share the same OrderViewModel instance.
     */
    private val viewModel: OrderViewModel by sharedViewModel()
    private var orderModel: OrderModel? = null
    private lateinit var fileListAdapter: FileListAdapter
    /**
     * The adapter holds this same instance, and rows are changed in place followed by adapter
     * notifications, so the list must not be reassigned. While it is empty, onResume reloads it.
     */
    private var fileList: ArrayList<InsuranceType> = ArrayList()
    private lateinit var managePermissions: ManagePermissions
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private val permissionsRequestCode = 123
    private lateinit var imageResponse: ImageResponse
    /**
     * Set before any permission check, so the permission callback, picker result and upload
     * failure all act on the row that was tapped.
     */
    private var clickedPosition = 0
    val list = listOf<String>(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun getLayoutRes(): Int {
        return R.layout.fragment_file_list
    }

    /**
     * setAdapter and the retry button use requireView, so they can only run once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeLiveData()
        setAdapter()
        initPermission()


        // Reloads using the current order id, or an empty id while orderModel is null.
        requireView().findViewById<AppCompatButton>(R.id.tryAgainButton).setSafeOnClickListener {
            showLoader()
            viewModel.getFileNameList(orderModel?.orderId ?: "")
        }
    }

    private fun initPermission() {
        managePermissions = ManagePermissions(activity as Activity, list, permissionsRequestCode)
    }

    /**
     * Runs only while fileList is empty. The order is read from the "order_model" argument, and
     * nothing is requested when the arguments are null.
     */
    private fun getIntentData() {
        managePermissions = ManagePermissions(context as Activity, list, permissionsRequestCode)
        arguments?.let {
            orderModel = it.getParcelable<OrderModel>("order_model") as OrderModel
            showLoader()
            viewModel.getFileNameList(orderModel?.orderId ?: "")
        }
    }

    private fun setAdapter() {
        fileListAdapter = FileListAdapter(fileList, this)

        requireView().findViewById<RecyclerView>(R.id.rv_file_list)?.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = fileListAdapter
        }
    }

    private fun observeLiveData() {
        // Each delivered result first hides the loader that the request showed.
        viewModel.getFileListStatus().observe(this, EventObserver {
            hideLoader()
            when (it) {
                is ResultState.Success -> {
                    requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.GONE

                    // Returned types are appended rather than replacing existing rows; for
                    // example, an empty list plus 3 returned types gives 3 rows. A null type list
                    // or other data only shows a toast.
                    if (it.data != null && it.data is FileListResponse) {
                        val fileListResponse = it.data
                        fileListResponse?.insuranceTypes?.let { list ->
                            fileList.addAll(list as List<InsuranceType>)
                            fileListAdapter.notifyDataSetChanged()
                        } ?: run {
                            CommonUtils.showToast(activity, getString(R.string.no_data_found))
                        }
                    } else {
                        CommonUtils.showToast(activity, getString(R.string.no_data_found))
                    }
                }
                is ResultState.Failure -> {
                    // A 204 failure only shows the toast and leaves the error view hidden. Any
                    // other code shows the error view with its retry button.
                    if (it.errorCode != 204) {
                        requireView().findViewById<ConstraintLayout>(R.id.errorView).visibility = View.VISIBLE
                    }
                    CommonUtils.showToast(activity, it.errorMessage)
                }
            }
        })

        viewModel.getFileUploadStatus().observe(this, EventObserver {
            hideLoader()

            when (it) {
                is ResultState.Success -> {
                    CommonUtils.showToast(activity, getString(R.string.uploaded_successfully))
                }
                is ResultState.Failure -> {
                    // When an upload fails, the row's files are cleared so it no longer shows the
                    // images that were just picked.
                    fileList[clickedPosition].file = listOf()
                    fileListAdapter.notifyItemChanged(clickedPosition)
                    CommonUtils.showToast(
                        activity,
                        if (it.errorMessage == "No data found") getString(R.string.sorry_error_occurred) else it.errorMessage
                    )
                }
            }
        })
    }

    /**
     * Posts the page change on every resume. Data loads only while the list is empty, so returning
     * from the picker does not append the same types again.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().post(PageChangedEvent(AppENUM.OrderDetailPage.ORDER_FILES))
        if (fileList.isEmpty()) {
            getIntentData()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            permissionsRequestCode -> {
                // The picker opens for the stored row only when processPermissionsResult returns
                // true.
                if (managePermissions.processPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults
                    )
                ) {
                    openImageActivity(clickedPosition)
                }
            }
        }
    }

    override fun onRecyclerItemClicked(view: View, position: Int, extra: Any?) {
        // Below API 23 the picker opens at once. Otherwise it opens here only if checkPermissions
        // returns true; if not, only onRequestPermissionsResult opens it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            clickedPosition = position
            if (managePermissions.checkPermissions()) {
                openImageActivity(position)
            }
        } else {
            clickedPosition = position
            openImageActivity(position)
        }
    }

    override fun onDialogClickSuccess(view: View, position: Int, extra: Any?) {

    }

    override fun onDialogClickFailure(view: View, position: Int, extra: Any?) {

    }

    /**
     * An isMultiple of 1 allows multiple selection and any other value allows a single image. Code
     * 124 is what onActivityResult matches.
     */
    private fun openImageActivity(position: Int) {
        activity?.let {
            val mutiple = fileList[position].isMultiple
            if (mutiple == 1)
                openImageGallery(it, true, 124)
            else
                openImageGallery(it, false, 124)
        }
    }

    /**
     * Adds this fragment as a listener so BaseActivity forwards onActivityResult to it. onDestroy
     * removes it so a destroyed fragment gets no more results.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        /** Register to receive activity results forwarded by the parent activity **/
        (activity as BaseActivity<*>?)?.addActivityEventListener(this)
    }

    override fun onDestroy() {
        (activity as BaseActivity<*>?)?.removeActivityEventListener(this)
        super.onDestroy()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            124 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let { intent ->
                        val mPaths =
                            intent.getSerializableExtra(ImagePicker.EXTRA_IMAGE_PATH) as List<*>
                        // The list is empty again if the process was recreated while the picker
                        // was open, so the picked images have no row to go to.
                        if (mPaths.isNotEmpty() && clickedPosition in fileList.indices) {
                            // imageList is created once and shared across the loop, so after n
                            // paths the row holds n ImageResponse entries, and fileUri ends as the
                            // last path.
                            val imageList = ArrayList<ImageResponse>()
                            for (i in mPaths) {
                                val path = i as String
                                val file = File(path)

                                //Set To list
                                fileList[clickedPosition].fileUri = path.toString()

                                showLoader()

                                // The upload is requested once per path, passing the whole row as
                                // updated so far.
                                viewModel.uploadImages(
                                    fileList[clickedPosition],
                                    orderModel?.orderId ?: ""
                                )
                                // The entry names the file by the current time in milliseconds and
                                // points fileUrl at the local absolute path.
                                imageResponse = ImageResponse(null, null, true)
                                imageResponse.fileName = System.currentTimeMillis().toString()
                                imageResponse.fileUrl = file.absolutePath
                                imageList.add(imageResponse)
                                fileList[clickedPosition].file = imageList

                                //Update the UI
                                fileListAdapter.notifyItemChanged(clickedPosition)
                            }
                        }
                    }
                }
            }
        }
    }
}
