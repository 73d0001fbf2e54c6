/*
 * Turns a screen name string into a new screen instance with its arguments attached, so navigation
 * code can open screens by a shared string key. Three public entry points cover full-screen
 * fragments, dialog fragments and bottom sheets. Each one rejects an empty name, looks the name up
 * by exact match in its own private table and, on a hit, attaches the caller's Bundle or an empty
 * one. The full-screen and dialog entry points first check for an http or https scheme and parse
 * such names as a Uri before the lookup. Screens holds the string keys that every table matches
 * on, and the factory keeps no state between calls.
 */
package cyvirel.garage.utils

import android.net.Uri
import android.os.Bundle

import cyvirel.executive.fragments.views.orders.CustomerBillFragment
import cyvirel.executive.fragments.views.orders.SurveyorBillFragment
import cyvirel.garage.base.BaseBottomSheetFragment
import cyvirel.garage.base.BaseDialogFragment
import cyvirel.garage.base.BaseFragment
import cyvirel.garage.fragments.views.bike_orders.BikeJobCardFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderAddPaymentFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderDetailFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderEstimateDetailFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderEstimateFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderGSTAndIGSTUpdateFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderInventoryTakeSignatureFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderPaymentAddRemarkFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderPaymentDeliveredFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderPaymentFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderSearchPartServiceFragment
import cyvirel.garage.fragments.views.bike_orders.BikeOrderSubPartServiceFragment
import cyvirel.garage.fragments.views.business_metrics.BusinessMetricsFragment
import cyvirel.garage.fragments.views.createorder.AddUserFragment
import cyvirel.garage.fragments.views.createorder.CarDetailsFragment
import cyvirel.garage.fragments.views.createorder.CommonFilterFragment
import cyvirel.garage.fragments.views.createorder.RegistrationNumberFilter
import cyvirel.garage.fragments.views.createorder.SaveOrderFragment
import cyvirel.garage.fragments.views.createorder.UserDetailsFragment
import cyvirel.garage.fragments.views.home.DashBoardFragment
import cyvirel.garage.fragments.views.login.OTPFragment
import cyvirel.garage.fragments.views.order.AllOrderListFragment
import cyvirel.garage.fragments.views.order.BikeOrderInventoryFragment
import cyvirel.garage.fragments.views.order.BikeUpgradeListFragment
import cyvirel.garage.fragments.views.order.JobCardFragment
import cyvirel.garage.fragments.views.order.OrderAddPaymentFragment
import cyvirel.garage.fragments.views.order.OrderDetailFragment
import cyvirel.garage.fragments.views.order.OrderEstimateDetailFragment
import cyvirel.garage.fragments.views.order.OrderEstimateFragment
import cyvirel.garage.fragments.views.order.OrderGSTAndIGSTUpdateFragment
import cyvirel.garage.fragments.views.order.OrderHistoryFragment
import cyvirel.garage.fragments.views.order.OrderInventoryFragment
import cyvirel.garage.fragments.views.order.OrderInventoryTakeSignatureFragment
import cyvirel.garage.fragments.views.order.OrderListFilterFragment
import cyvirel.garage.fragments.views.order.OrderMenuBottomSheetFragment
import cyvirel.garage.fragments.views.order.OrderPaymentDeliveredFragment
import cyvirel.garage.fragments.views.order.OrderPaymentFragment
import cyvirel.garage.fragments.views.order.OrderSearchBottomSheetFragment
import cyvirel.garage.fragments.views.order.OrderSearchPartServiceFragment
import cyvirel.garage.fragments.views.order.OrderSubPartServiceFragment
import cyvirel.garage.fragments.views.order.insurance.FileListFragment
import cyvirel.garage.fragments.views.order.insurance.OrderDetailInsuranceFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadCountFragment
import cyvirel.garage.fragments.views.order_leads.OrderLeadListFragment
import cyvirel.garage.fragments.views.orders.OrderPaymentAddRemarkFragment
import cyvirel.garage.fragments.views.settlements.SettlementsBottomSheetFragment
import cyvirel.garage.fragments.views.settlements.SettlementsFragment
import cyvirel.garage.fragments.views.spares.CompatibilityListFragment
import cyvirel.garage.fragments.views.spares.SearchSpareCategoriesFragment
import cyvirel.garage.fragments.views.spares.SearchSparesFragment
import cyvirel.garage.fragments.views.spares.SelectPartBrandFragment
import cyvirel.garage.fragments.views.spares.SparesFlterFragment
import cyvirel.garage.fragments.views.spares.SparesFragment
import cyvirel.garage.fragments.views.spares.SparesOrderTrackDetailFragment
import cyvirel.garage.fragments.views.spares.SparesOrderTrackFragment

/**
 * Only the companion object is usable. The private constructor and the throwing init block mean no
 * instance can be made, and even a reflective construction ends in IllegalStateException.
 */
class FragmentFactory private constructor() {

    init {
        throw IllegalStateException("FragmentFactory class")
    }

    /**
     * Every method here builds a new object on each successful call, so two calls with the same
     * name never return the same instance.
     */
    companion object {

        /**
         * Returns null when the name is empty, when a link has no path segments, or when no
         * full-screen entry matches; otherwise it returns the new fragment with its arguments set.
         * For example, fragment(Screens.ORDER_PAYMENT_FRAGMENT, null) matches the string
         * "ORDER_PAYMENT" and returns an OrderPaymentFragment holding an empty Bundle.
         */
        fun fragment(fragmentName: String, params: Bundle?): BaseFragment? {
            // Stays null unless a lookup succeeds, so the early return below and every miss both
            // give null.
            var baseFragment: BaseFragment? = null
            if (fragmentName.isNotEmpty()) {
                val fragment = if (!fragmentName.contains("http://") && !fragmentName.contains("https://")) {
                    getFragmentFromAppPackage(fragmentName)
                } else {
                    // Links are resolved with an empty screen name
                    val uri = Uri.parse(fragmentName)
                    val segments = uri.pathSegments
                    // A link with only a scheme and host has an empty segment list, so the method
                    // returns null before any lookup is made.
                    if (segments == null || segments.isEmpty())
                        return baseFragment
                    getFragmentFromAppPackage("")
                }
                if (fragment != null) {
                    // A null params is replaced with a new empty Bundle, so the returned
                    // fragment's arguments are never null. A non-null Bundle is attached as passed
                    // in.
                    if(params == null) fragment.arguments = Bundle() else fragment.arguments = params
                    baseFragment = fragment
                }
            }
            // Either the matched fragment or null, when the name was empty or matched no entry.
            return baseFragment
        }

        /**
         * Mirrors fragment() for dialog screens, with the link test written the other way round;
         * the same names reach the same branches. The result is null for an empty name, a link
         * without path segments, or a name outside the dialog table, and otherwise a dialog whose
         * arguments are params or an empty Bundle.
         */
        fun fragmentDialog(fragmentName: String, params: Bundle?): BaseDialogFragment? {
            var baseDialogFragment: BaseDialogFragment? = null
            if (fragmentName.isNotEmpty()) {
                val fragment =
                    if (fragmentName.contains("http://") || fragmentName.contains("https://")) {
                        // Links are resolved with an empty screen name
                        val uri = Uri.parse(fragmentName)
                        val segments = uri.pathSegments
                        if (segments == null || segments.isEmpty())
                            return baseDialogFragment
                        getDialogFragmentFromAppPackage("")
                    } else
                        getDialogFragmentFromAppPackage(fragmentName)
                // No key from the full-screen or bottom-sheet tables appears in the dialog table,
                // so passing one of those names here gives null rather than a different kind of
                // screen.
                if (fragment != null) {
                    if(params == null) fragment.arguments = Bundle() else fragment.arguments = params
                    baseDialogFragment = fragment
                }
            }
            return baseDialogFragment
        }


        /**
         * Matches exactly and case-sensitively on the Screens string values, not the constant
         * names. For example, DASHBOARD_FRAGMENT holds "DASHBOARD", so only that exact string
         * opens DashBoardFragment, and "dashboard" or "DASHBOARD_FRAGMENT" fall through to null.
         */
        private fun getFragmentFromAppPackage(fragment: String): BaseFragment? {
            return when (fragment) {

                Screens.USER_DETAILS_FRAGMENT -> UserDetailsFragment()
                Screens.CAR_DETAILS_FRAGMENT -> CarDetailsFragment()
                Screens.ALL_ORDER_LIST_FRAGMENT -> AllOrderListFragment()
                Screens.DASHBOARD_FRAGMENT -> DashBoardFragment()
                Screens.OTP_FRAGMENT -> OTPFragment()
                Screens.ORDER_DETAILS_FRAGMENT -> OrderDetailFragment()
                Screens.ORDER_LEAD_LIST_FRAGMENT -> OrderLeadListFragment()
                Screens.ORDER_LEAD_COUNT_FRAGMENT -> OrderLeadCountFragment()
                Screens.ORDER_ESTIMATE_FRAGMENT -> OrderEstimateFragment()
                Screens.ORDER_SUB_PART_SERVICE_FRAGMENT -> OrderSubPartServiceFragment()
                Screens.ORDER_INVENTORY_FRAGMENT -> OrderInventoryFragment()
                Screens.ORDER_JOB_CARD_FRAGMENT -> JobCardFragment()
                Screens.ORDER_PAYMENT_FRAGMENT -> OrderPaymentFragment()
                // CustomerBillFragment here and SurveyorBillFragment below are imported from the
                // cyvirel.executive package, yet they are returned through the same BaseFragment
                // table as the garage screens.
                Screens.ORDER_CUSTOMER_BILL_FRAGMENT -> CustomerBillFragment()
                Screens.SAVE_ORDER_FRAGMENT -> SaveOrderFragment()
                Screens.ORDER_GST_IGST_UPDATE_FRAGMENT -> OrderGSTAndIGSTUpdateFragment()
                Screens.ORDER_HISTORY_FRAGMENT -> OrderHistoryFragment()
                Screens.SPARES_FRAGMENT -> SparesFragment()
                Screens.SPARES_ORDER_TRACK_FRAGMENT -> SparesOrderTrackFragment()
                Screens.SPARES_ORDER_TRACK_DETAIL_FRAGMENT -> SparesOrderTrackDetailFragment()
                Screens.SEARCH_SPARES_FRAGMENT -> SearchSparesFragment()
                Screens.SPARE_FILTER_FRAGMENT -> SparesFlterFragment()
                Screens.SPARE_COMPATIBILITY_LIST_FRAGMENT -> CompatibilityListFragment()
                Screens.SEARCH_SPARE_CATEGORIES_FRAGMENT -> SearchSpareCategoriesFragment()
                Screens.SELECT_PART_BRAND_FRAGMENT -> SelectPartBrandFragment()
                Screens.SEARCH_PARTS_SERVICES_FRAGMENT -> OrderSearchPartServiceFragment()
                Screens.ORDER_SURVEYOR_BILL_FRAGMENT -> SurveyorBillFragment()
                Screens.ALL_ORDER_FILTER_FRAGMENT -> OrderListFilterFragment()
                Screens.SETTLEMENTS_FRAGMENT -> SettlementsFragment()
                Screens.ORDER_DETAILS_INSURANCE_FRAGMENT -> OrderDetailInsuranceFragment()
                Screens.ORDER_FILES_FRAGMENT -> FileListFragment()

                // The BIKE_ entries and BUSINESS_METRICS_FRAGMENT share this table with the
                // entries above. Their distinct string values alone decide which screen class is
                // built.
                Screens.BIKE_ORDER_INVENTORY_FRAGMENT -> BikeOrderInventoryFragment()
                Screens.BIKE_ORDER_JOB_CARD_FRAGMENT -> BikeJobCardFragment()
                Screens.BIKE_ORDER_DETAILS_FRAGMENT -> BikeOrderDetailFragment()
                Screens.BIKE_ORDER_SUB_PART_SERVICE_FRAGMENT -> BikeOrderSubPartServiceFragment()
                Screens.BIKE_SEARCH_PARTS_SERVICES_FRAGMENT -> BikeOrderSearchPartServiceFragment()
                Screens.BIKE_ORDER_ESTIMATE_FRAGMENT -> BikeOrderEstimateFragment()
                Screens.BIKE_UPGRADES_LIST_FRAGMENT -> BikeUpgradeListFragment()
                Screens.BUSINESS_METRICS_FRAGMENT -> BusinessMetricsFragment()
                Screens.BIKE_ORDER_GST_IGST_UPDATE_FRAGMENT -> BikeOrderGSTAndIGSTUpdateFragment()
                Screens.BIKE_ORDER_PAYMENT_FRAGMENT -> BikeOrderPaymentFragment()

                else -> null
            }
        }

        /**
         * Lookup table for screens built on BaseDialogFragment. It is called only from
         * fragmentDialog, follows the same exact-match rule as the full-screen table and gives
         * null for any other string.
         */
        private fun getDialogFragmentFromAppPackage(fragment: String): BaseDialogFragment? {
            return when (fragment) {
                Screens.ORDER_PAYMENT_ADD_REMARK_FRAGMENT -> OrderPaymentAddRemarkFragment()
                Screens.ORDER_PAYMENT_DELIVERED_FRAGMENT -> OrderPaymentDeliveredFragment()
                Screens.BIKE_ORDER_PAYMENT_ADD_REMARK_FRAGMENT -> BikeOrderPaymentAddRemarkFragment()
                Screens.BIKE_ORDER_PAYMENT_DELIVERED_FRAGMENT -> BikeOrderPaymentDeliveredFragment()
                Screens.COMMON_FILTER_FRAGMENT -> CommonFilterFragment()
                Screens.ADD_USER_FRAGMENT -> AddUserFragment()
                // Both signature screens are dialogs, while their inventory screens
                // (ORDER_INVENTORY and BIKE_ORDER_INVENTORY) sit in the full-screen table. A
                // caller must use the entry point that matches each key, or it gets null.
                Screens.BIKE_ORDER_INVENTORY_SIGNATURE_FRAGMENT -> BikeOrderInventoryTakeSignatureFragment()
                Screens.REGISTRATION_NUMBER_FILTER -> RegistrationNumberFilter()
                Screens.ORDER_INVENTORY_SIGNATURE_FRAGMENT -> OrderInventoryTakeSignatureFragment()

                else -> null
            }
        }

        /**
         * Bottom-sheet entry point with no link handling. The name goes straight to the table, and
         * no key contains "://", so a link string matches nothing and returns null. An empty name
         * also gives null; otherwise the sheet gets params or an empty Bundle as its arguments.
         */
        fun fragmentBottomSheet(fragmentName: String, params: Bundle?): BaseBottomSheetFragment? {
            var fragment: BaseBottomSheetFragment? = null
            if (fragmentName.isNotEmpty()) {
                fragment = getFragmentFromAppPackagefragmentBottomSheet(fragmentName)
                if (fragment != null) {
                    // Unlike the other two entry points, the result variable holds the lookup
                    // result directly, so a miss is returned as null without a separate
                    // assignment.
                    if(params == null) fragment.arguments = Bundle() else fragment.arguments = params
                }
            }
            return fragment
        }

        /**
         * Maps seven bottom-sheet keys. OrderEstimateDetailFragment and OrderAddPaymentFragment
         * share the order package with full-screen entries, but within this factory they are
         * returned only by fragmentBottomSheet.
         */
        private fun getFragmentFromAppPackagefragmentBottomSheet(fragment: String): BaseBottomSheetFragment? {
            return when (fragment) {
                Screens.ORDER_MENU_FRAGMENT -> OrderMenuBottomSheetFragment()
                Screens.ORDER_ESTIMATE_DETAIL_FRAGMENT -> OrderEstimateDetailFragment()
                Screens.ORDER_ADD_PAYMENT_FRAGMENT -> OrderAddPaymentFragment()
                Screens.SEARCH_ORDER_BOTTOM_FRAGMENT -> OrderSearchBottomSheetFragment()
                Screens.BIKE_ORDER_ADD_PAYMENT_FRAGMENT -> BikeOrderAddPaymentFragment()
                Screens.SETTLEMENT_BOTTOM_FRAGMENT -> SettlementsBottomSheetFragment()
                Screens.BIKE_ORDER_ESTIMATE_DETAIL_FRAGMENT -> BikeOrderEstimateDetailFragment()

                else -> null
            }
        }

    }

    /**
     * Holds the string keys shared by callers and the three lookup tables. It is abstract, has a
     * private constructor and throws in init, so its companion constants are its only usable part.
     */
    abstract class Screens private constructor() {

        init {
            throw IllegalStateException("Screens class")
        }

        /**
         * const val inlines each key into the code that reads it at compile time. Callers and the
         * tables compare plain string values, so anything stored or passed as a screen name must
         * be the value, not the constant's name.
         */
        companion object {
            /**
             * These two keys keep the _FRAGMENT suffix in their value, while many keys below drop
             * it. A value therefore cannot be derived from a constant name by any fixed rule.
             */
            const val USER_DETAILS_FRAGMENT = "USER_DETAILS_FRAGMENT"

            const val CAR_DETAILS_FRAGMENT = "CAR_DETAILS_FRAGMENT"

            /**
             * DASHBOARD_FRAGMENT holds "DASHBOARD" and OTP_FRAGMENT holds "OTP". The tables
             * compare against these shortened strings.
             */
            const val DASHBOARD_FRAGMENT = "DASHBOARD"
            const val ALL_ORDER_LIST_FRAGMENT = "ALL_ORDER_LIST_FRAGMENT"
            const val OTP_FRAGMENT = "OTP"
            const val ADD_USER_FRAGMENT = "ADD_USER_FRAGMENT"
            const val ORDER_DETAILS_FRAGMENT = "ORDER_DETAILS"
            const val ORDER_LEAD_LIST_FRAGMENT = "ORDER_LEAD_LIST"
            const val ORDER_LEAD_COUNT_FRAGMENT = "ORDER_LEAD_COUNT_FRAGMENT"
            const val COMMON_FILTER_FRAGMENT = "COMMON_FILTER_FRAGMENT"
            const val ORDER_MENU_FRAGMENT = "ORDER_MENU"
            const val ORDER_ESTIMATE_FRAGMENT = "ORDER_ESTIMATE"
            const val ORDER_SUB_PART_SERVICE_FRAGMENT = "ORDER_SUB_PART_SERVICE"
            const val SEARCH_ORDER_BOTTOM_FRAGMENT = "SEARCH_ORDER_BOTTOM_FRAGMENT"
            const val ORDER_INVENTORY_FRAGMENT = "ORDER_INVENTORY"
            const val ORDER_JOB_CARD_FRAGMENT = "ORDER_JOB_CARD"
            const val ORDER_ESTIMATE_DETAIL_FRAGMENT = "ORDER_ESTIMATE_DETAIL"
            const val ORDER_PAYMENT_FRAGMENT = "ORDER_PAYMENT"
            const val ORDER_CUSTOMER_BILL_FRAGMENT = "ORDER_CUSTOMER_BILL"
            /**
             * Values must stay distinct from one another. If two constants shared a value, the
             * first matching branch in any table that lists both would always win.
             */
            const val ORDER_INVENTORY_SIGNATURE_FRAGMENT= "ORDER_INVENTORY_SIGNATURE"
            const val SAVE_ORDER_FRAGMENT="SAVE_ORDER_FRAGMENT"
            const val ORDER_ADD_PAYMENT_FRAGMENT="ORDER_ADD_PAYMENT"
            const val ORDER_GST_IGST_UPDATE_FRAGMENT="ORDER_GST_IGST_UPDATE"
            const val ORDER_HISTORY_FRAGMENT="ORDER_HISTORY"
            const val SPARES_FRAGMENT="SPARES_FRAGMENT"
            const val SPARES_ORDER_TRACK_FRAGMENT="SPARES_ORDER_TRACK_FRAGMENT"
            const val SPARES_ORDER_TRACK_DETAIL_FRAGMENT="SPARES_ORDER_TRACK_DETAIL_FRAGMENT"
            const val SEARCH_SPARES_FRAGMENT="SEARCH_SPARES_FRAGMENT"
            const val SPARE_FILTER_FRAGMENT="SPARE_FILTER_FRAGMENT"
            const val SPARE_COMPATIBILITY_LIST_FRAGMENT="SPARE_COMPATIBILITY_LIST_FRAGMENT"
            const val SEARCH_SPARE_CATEGORIES_FRAGMENT="SEARCH_SPARE_CATEGORIES_FRAGMENT"
            const val SELECT_PART_BRAND_FRAGMENT="SELECT_PART_BRAND_FRAGMENT"
            const val SEARCH_PARTS_SERVICES_FRAGMENT="SEARCH_PARTS_SERVICES"
            const val ORDER_BILL_FRAGMENT="ORDER_BILL"
            const val ORDER_BILL_DETAILS_FRAGMENT="ORDER_BILL_DETAILS"
            const val ORDER_SURVEYOR_BILL_FRAGMENT="ORDER_SURVEYOR_BILL"
            const val ORDER_CREDIT_NOTE_BILL_FRAGMENT="ORDER_CREDIT_NOTE_BILL"
            const val ALL_ORDER_FILTER_FRAGMENT="ALL_ORDER_FILTER_FRAGMENT"
            const val SETTLEMENTS_FRAGMENT="SETTLEMENTS_FRAGMENT"
            const val SETTLEMENT_BOTTOM_FRAGMENT="SETTLEMENT_BOTTOM_FRAGMENT"
            const val ORDER_DETAILS_INSURANCE_FRAGMENT="ORDER_DETAILS_INSURANCE_FRAGMENT"
            const val ORDER_FILES_FRAGMENT="ORDER_FILES"
            const val ORDER_PAYMENT_ADD_REMARK_FRAGMENT="ORDER_PAYMENT_ADD_REMARK"
            const val ORDER_PAYMENT_DELIVERED_FRAGMENT="ORDER_PAYMENT_DELIVERED"

            /**
             * Most bike keys add BIKE_ in front of the matching order key's value; for example,
             * "ORDER_INVENTORY" becomes "BIKE_ORDER_INVENTORY". This keeps the two sets from
             * colliding in the shared tables.
             */
            const val BIKE_ORDER_INVENTORY_FRAGMENT="BIKE_ORDER_INVENTORY"
            const val BIKE_ORDER_JOB_CARD_FRAGMENT="BIKE_ORDER_JOB_CARD"
            const val BIKE_ORDER_DETAILS_FRAGMENT="BIKE_ORDER_DETAILS"
            const val BIKE_ORDER_SUB_PART_SERVICE_FRAGMENT="BIKE_ORDER_SUB_PART_SERVICE"
            const val BIKE_SEARCH_PARTS_SERVICES_FRAGMENT="BIKE_SEARCH_PARTS_SERVICES"
            const val BIKE_ORDER_ESTIMATE_FRAGMENT="BIKE_ORDER_ESTIMATE"
            const val BIKE_UPGRADES_LIST_FRAGMENT="BIKE_UPGRADES_LIST_FRAGMENT"
            const val BUSINESS_METRICS_FRAGMENT="BUSINESS_METRICS_FRAGMENT"
            const val REGISTRATION_NUMBER_FILTER="REGISTRATION_NUMBER_FILTER"
            const val BIKE_ORDER_GST_IGST_UPDATE_FRAGMENT="BIKE_ORDER_GST_IGST_UPDATE"

            /**
             * These bike keys are spread across all three tables. ADD_PAYMENT and ESTIMATE_DETAIL
             * open bottom sheets, BIKE_ORDER_PAYMENT opens a full screen, and PAYMENT_DELIVERED,
             * PAYMENT_ADD_REMARK and INVENTORY_SIGNATURE open dialogs.
             */
            const val BIKE_ORDER_ADD_PAYMENT_FRAGMENT="BIKE_ORDER_ADD_PAYMENT"
            const val BIKE_ORDER_ESTIMATE_DETAIL_FRAGMENT="BIKE_ORDER_ESTIMATE_DETAIL"
            const val BIKE_ORDER_PAYMENT_FRAGMENT="BIKE_ORDER_PAYMENT"
            const val BIKE_ORDER_PAYMENT_DELIVERED_FRAGMENT="BIKE_ORDER_PAYMENT_DELIVERED"
            const val BIKE_ORDER_PAYMENT_ADD_REMARK_FRAGMENT="BIKE_ORDER_PAYMENT_ADD_REMARK"
            const val BIKE_ORDER_INVENTORY_SIGNATURE_FRAGMENT="BIKE_ORDER_INVENTORY_SIGNATURE"

        }
    }
}
