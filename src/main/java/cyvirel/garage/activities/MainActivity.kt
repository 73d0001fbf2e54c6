/*
 * Hosts the app's fragments and drives in-app updates from Google Play. On creation it shows
 * either a lead list built from notification extras or the dashboard, asks for runtime
 * permissions, reads a remote config flag and queries the AppUpdateManager to choose between an
 * immediate and a flexible update flow. The activity is registered as install-state listener from
 * onCreate until onDestroy, so onStateUpdate can offer a restart once a flexible download
 * finishes. Each onResume queries update info again, either to complete a downloaded update or to
 * relaunch an immediate update that this instance started. It also subscribes to EventBus between
 * onResume and onPause, where an AddDashboardEvent brings the dashboard back.
 */
package cyvirel.garage.activities

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

import cyvirel.garage.R
import cyvirel.garage.base.BaseActivity
import cyvirel.garage.base.BaseEventBusModel
import cyvirel.garage.eventbus.AddDashboardEvent
import cyvirel.garage.network.BaseViewModel
import cyvirel.garage.utils.CommonUtils
import cyvirel.garage.utils.FragmentFactory
import cyvirel.garage.utils.ManagePermissions
import cyvirel.garage.viewmodel.LoginViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Implementing InstallStateUpdatedListener lets Play report download and install progress to
 * onStateUpdate once registerListener(this) has run in onCreate.
 */
class MainActivity : BaseActivity<BaseViewModel>(), InstallStateUpdatedListener {
    private val loginViewModel: LoginViewModel by viewModel()
    /**
     * BaseActivity gets its view model through this override, which hands back the Koin-provided
     * LoginViewModel.
     */
    override fun getViewModel() = loginViewModel

    private val permissionsRequestCode = 123
    private lateinit var managePermissions: ManagePermissions
    /**
     * These permissions are passed to ManagePermissions together with permissionsRequestCode when
     * initPermission runs.
     */
    val list = listOf<String>(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * A new ManagePermissions helper is built on every call. The check runs only on API 23 (M) and
     * above, because runtime permission requests exist only from that level; on older devices
     * manifest permissions are granted at install.
     */
    private fun initPermission() {
        managePermissions = ManagePermissions(this, list, permissionsRequestCode)
        // Call the function to check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            managePermissions.checkPermissions()
    }

    /**
     * When true, any available update takes the immediate flow, whatever its staleness.
     */
    private var remoteConfigForceUpdateFlag = false
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Set only after an immediate flow has been started. onResume relaunches an in-progress
     * developer-triggered update only when this is true, and it starts as false on every new
     * instance.
     */
    private var wasImmediateUpdateLaunched = false

    override fun getLayout(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onlyOneBackPressToExit(false)

        //HANDLING FROM NOTIFICATION
        if (intent != null && intent.getBooleanExtra("fromNotification",false)) {
            val bundle = Bundle()
            bundle.putString("type", "Cyvirel Leads")
            bundle.putString("order_type", intent.getStringExtra("order_type")?:"")
            bundle.putString("arrival_mode", intent.getStringExtra("arrival_mode")?:"")
            bundle.putString("order_of", "")
            bundle.putString("selected_filter", intent.getStringExtra("selected_filter")?:"")
            bundle.putBoolean("fromNotification", true)
            CommonUtils.addFragmentUtil(this, FragmentFactory.fragment("ORDER_LEAD_LIST", bundle), false)
        } else {
            CommonUtils.addFragmentUtil(this, FragmentFactory.fragment("DASHBOARD", null), true)
        }
        // Permissions are requested after the first fragment has been added.
        initPermission()
        val remoteConfig = Firebase.remoteConfig
        try {
            // fetchAndActivate returns a Task that completes asynchronously. Exceptions thrown
            // while starting it are swallowed, so the read below still runs.
            remoteConfig.fetchAndActivate()
        } catch (ex: Exception) {
        }

        // This reads the value that is active at this moment; values fetched by the call above
        // take effect only on later reads.
        remoteConfigForceUpdateFlag = remoteConfig.getBoolean("force_update")

        // The manager is kept in a field so that onResume, onDestroy and the snackbar action can
        // reach it.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager?.registerListener(this)
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo

        // Decision path when an update is available: if the remote flag is true, use the immediate
        // flow; otherwise use staleness. Null staleness takes the flexible flow, 5 or more days
        // takes the immediate flow, and fewer days take the flexible flow. For example, with the
        // flag false, 7 days leads to immediate and 2 days to flexible. A flow type that is not
        // allowed is only logged.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (remoteConfigForceUpdateFlag) {
                    try {
                        Timber.tag("AppUpdate").d("Force update RC flag found true")
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            appUpdateManager?.let {
                                it.startUpdateFlowForResult(
                                        appUpdateInfo,
                                        AppUpdateType.IMMEDIATE,
                                        this,
                                        999)
                                // The flag is set only if startUpdateFlowForResult returned; if it
                                // throws, the catch below skips this line.
                                wasImmediateUpdateLaunched = true
                            } ?: kotlin.run { Timber.tag("AppUpdate").d("Force update RC flag found true, launching immediate NULL!!!") }
                        } else {
                            Timber.tag("AppUpdate").d("App update by IMMEDIATE not allowed")
                        }
                    }catch (ex: Exception){
                        Timber.tag("AppUpdate").d("App update failed due to error $ex")
                    }
                } else {
                    try {
                        val clientVersionStalenessDays = appUpdateInfo.clientVersionStalenessDays()
                        if (clientVersionStalenessDays != null) {
                            // The threshold is inclusive, so exactly 5 days already selects the
                            // immediate flow.
                            if (clientVersionStalenessDays >= 5) {
                                Timber.tag("AppUpdate").d("Force update days threshold passed")
                                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                    appUpdateManager?.let {
                                        it.startUpdateFlowForResult(
                                            appUpdateInfo,
                                            AppUpdateType.IMMEDIATE,
                                            this,
                                            999
                                        )
                                        wasImmediateUpdateLaunched = true
                                    } ?: kotlin.run { Timber.tag("AppUpdate").d("App update immediate launching due to day threshold crossed NULL!!!!") }
                                } else { Timber.tag("AppUpdate").d("App update by IMMEDIATE not allowed, day crossed") }
                            } else {
                                Timber.tag("AppUpdate").d("Flexible update days not passed")
                                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                    // A flexible update downloads in the background, and its
                                    // DOWNLOADED state reaches onStateUpdate through the listener
                                    // registered above.
                                    appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 999)
                                            ?: kotlin.run { Timber.tag("AppUpdate").d("App update flexible launching due to day threshold not crossed NULL!!!!") }
                                } else { Timber.tag("AppUpdate").d("App update by FLEXIBLE not allowed, day not crossed") }
                            }
                        } else {
                            Timber.tag("AppUpdate").d("Flexible update days not found")
                            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 999)
                                        ?: kotlin.run { Timber.tag("AppUpdate").d("App update flexible starting, day threshold not found NULL!!!!!!") }
                            } else { Timber.tag("AppUpdate").d("App update by FLEXIBLE, day not allowed") }
                        }
                    }catch (ex: Exception){
                        Timber.tag("AppUpdate").d("App update failed due to error $ex")
                    }
                }
            }
        }?.addOnFailureListener { exception ->
            Timber.tag("AppUpdate").d("App update full launch failed $exception")
        } ?: kotlin.run { Timber.tag("AppUpdate").d("App update info found null, could not attach any listeners") }
    }

    override fun onResume() {
        super.onResume()
        // This registration is paired with unregister in onPause. EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this)
        // Update info is queried again on every resume, because the download or the immediate flow
        // may have moved on while the activity was in the background.
        val appUpdateInfoTask = appUpdateManager?.getAppUpdateInfo()

        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                try {
                    Timber.tag("AppUpdate").d("update downloaded completing install")
                    // completeUpdate installs the downloaded flexible update and restarts the app,
                    // with no snackbar shown first.
                    appUpdateManager?.completeUpdate() ?: kotlin.run { Timber.tag("AppUpdate").d("update downloaded completing install NULL!!!!") }
                } catch (ex : Exception){
                    Timber.tag("AppUpdate").d("App update failed for an unkown reason $ex")
                }
            }
            else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // The immediate flow is relaunched only if this instance started one, so the user
                // is returned to the update screen after leaving it.
                if(wasImmediateUpdateLaunched){
                    try {
                        Timber.tag("AppUpdate").d("Update in progress")
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            appUpdateManager?.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 999)
                                    ?: kotlin.run { Timber.tag("AppUpdate").d("Update in progress NULL!!!!!") }
                        } else { Timber.tag("AppUpdate").d("App update by IMMEDIATE not allowed") }
                    }catch (ex: Exception){
                        Timber.tag("AppUpdate").d("App update by IMMEDIATE failed, update in progress $ex")
                    }
                }
            }
            else { Timber.tag("AppUpdate").d("Update may not be available or state is unknown $appUpdateInfo") }

        }?.addOnFailureListener { exception ->
            Timber.tag("AppUpdate").d("App update full launch failed in resume $exception")
        } ?: kotlin.run { Timber.tag("AppUpdate").d("App update info found null, could not attach any listeners in resume") }
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so that Play stops calling onStateUpdate
        // on a destroyed activity.
        appUpdateManager?.unregisterListener(this)
        super.onDestroy()
    }

    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Events are delivered on the main thread, so fragment transactions are allowed here. Only
     * AddDashboardEvent triggers an action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEventBusModel) {
        when (event) {
            is AddDashboardEvent -> {
                // The top back-stack entry is popped before the dashboard is added again.
                supportFragmentManager?.popBackStack()
                CommonUtils.addFragmentUtil(
                    this, FragmentFactory.fragment("DASHBOARD", null), true
                )
            }

            else -> {
                //Do nothing
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 999 is the request code passed to every startUpdateFlowForResult call in this class.
        // Each outcome is only logged, and nothing is retried.
        if (requestCode == 999) {
            when (resultCode) {
                RESULT_OK -> Timber.tag("AppUpdate").d( "App update succeeded")

                RESULT_CANCELED -> Timber.tag("AppUpdate").d( "App update cancelled")

                else -> Timber.tag("AppUpdate").d("App update failed due to some reason")
            }
        }
    }

    override fun onStateUpdate(state: InstallState) {
        try {
            state?.let{
                if (it.installStatus() == InstallStatus.DOWNLOADED) {
                    Timber.tag("AppUpdate").d("update downloaded completing install, state update callback")
                    // The snackbar needs the CoordinatorLayout with id activity_main_layout from
                    // activity_main. It stays on screen until its action is used or it is
                    // dismissed.
                    val snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.activity_main_layout), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
                    // Pressing RESTART installs the downloaded update, the same step that onResume
                    // takes on its own.
                    snackbar.setAction("RESTART") { appUpdateManager?.completeUpdate() ?: kotlin.run { Timber.tag("AppUpdate").d("update downloaded completing install failed NULL!!!!") } }
                    snackbar.setActionTextColor(getResources().getColor(R.color.green))
                    snackbar.show()
                }
                else if (it.installStatus() == InstallStatus.FAILED) {
                    // A failed install is only logged with its error code; no new flow is started.
                    Timber.tag("AppUpdate").d("App update failed due to error code: ${it.installErrorCode()}")
                }else{
                    Timber.tag("AppUpdate").d("App update in progress or failed ${it.installStatus()}")
                }
            }
        }catch (ex: Exception){
            // Any exception from this callback, including one from building the snackbar, is
            // logged and not rethrown.
            Timber.tag("AppUpdate").d("App update failed for an unkown reason $ex")
        }
    }

}
