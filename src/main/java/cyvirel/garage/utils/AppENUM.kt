package cyvirel.garage.utils

/**
 * Fixed values shared by the screens: time slots, inventory check lists, order detail pages, order
 * types and the payment form.
 */
class AppENUM {

    companion object {

        /**
         * Pickup and delivery slot labels. timeSlotPost holds the time sent for the label at the
         * same index, so the two lists stay parallel. Indices 0-12 are the hourly slots, sent as
         * the half hour inside the slot; 13-16 are the two-hour slots, sent as their start (13,
         * 10:00, is the default).
         */
        val timeSlotList: List<String> = listOf(
            "10 AM to 11 AM",
            "11 AM to 12 PM",
            "12 PM to 1 PM",
            "1 PM to 2 PM",
            "2 PM to 3 PM",
            "3 PM to 4 PM",
            "4 PM to 5 PM",
            "5 PM to 6 PM",
            "6 PM to 7 PM",
            "7 PM to 8 PM",
            "8 PM to 9 PM",
            "9 PM to 10 PM",
            "10 PM to 11 PM",
            "10 AM to 12 PM",
            "12 PM to 2 PM",
            "2 PM to 4 PM",
            "4 PM to 6 PM"
        )

        val timeSlotPost: List<String> = listOf(
            "10:30",
            "11:30",
            "12:30",
            "13:30",
            "14:30",
            "15:30",
            "16:30",
            "17:30",
            "18:30",
            "19:30",
            "20:30",
            "21:30",
            "22:30",
            "10:00",
            "12:00",
            "14:00",
            "16:00"
        )

        /**
         * The slots offered by the time picker: the two-hour slots of timeSlotList. newTimeSlotPost
         * holds the time sent for the slot at the same index.
         */
        fun getNewTimeSlotList(): Array<String> = timeSlotList.subList(13, timeSlotList.size).toTypedArray()

        val newTimeSlotPost: List<String> = timeSlotPost.subList(13, timeSlotPost.size)

        const val NO_DOCUMENT = "No Document"

        /** Documents handed over with a car; NO_DOCUMENT excludes the others. */
        val carDocuments: List<String> = listOf("RC", "Insurance", "PUC", "Service Book", NO_DOCUMENT)

        /** Documents handed over with a bike. */
        val bikeDocuments: List<String> = listOf("RC", "Insurance", "PUC", NO_DOCUMENT)

        /** Items checked on a car at arrival. */
        val carInventoryItems: List<String> = listOf(
            "Stepney",
            "Jack",
            "Jack Handle",
            "Tool Kit",
            "Music System",
            "Floor Mats",
            "Wheel Caps",
            "Mud Flaps",
            "Antenna",
            "Cigarette Lighter",
            "Spare Key",
            "First Aid Kit"
        )

        /** Items checked on a bike at arrival. */
        val InventoryItemsBikes: List<String> = listOf(
            "Helmet",
            "Mirrors",
            "Tool Kit",
            "Side Stand",
            "Seat Cover",
            "Spare Key"
        )

        /** Battery makes; index 6 is the free-text entry. */
        val battryBrands: List<String> = listOf(
            "Exide",
            "Amaron",
            "SF Sonic",
            "Tata Green",
            "Luminous",
            "Bosch",
            "Others"
        )
    }

    /**
     * Titles of the order detail pages, also sent as PageChangedEvent.pageName.
     */
    object OrderDetailPage {
        const val ORDER_DETAIL = "Details"
        const val ORDER_INVENTORY = "Inventory"
        const val ORDER_FILES = "Files"
        const val ORDER_JOB_CARD = "Job Card"
        const val ORDER_ESTIMATE = "Estimate"
        const val ORDER_SURVEYOR_BILL = "Surveyor Bill"
        const val ORDER_CUSTOMER_BILL = "Customer Bill"
        const val ORDER_PAYMENT = "Payment"
        const val ORDER_HISTORY = "History"
        const val SPARES = "Spares"
    }

    /**
     * RETAIL and B2B are the order_type filter values of the lists; ALL is the status_ids value
     * that selects every status. An order's own type is a number, 103 for insurance.
     */
    class OrderTypeENUM {
        companion object {
            const val RETAIL = "retail"
            const val B2B = "b2b"
            const val ALL = ""
            const val INSURANCE = "103"
            const val INSURANCE_STR = "103"
        }
    }

    /**
     * The kind of list an inventory chip belongs to, kept in the chip's adapterInfo tag.
     */
    object InventoryAdapterENUM {
        const val CAR_DOC = 1
        const val INVETORY = 2
        const val BATTTERY = 3
    }

    /**
     * The payment form: the labels of the payment modes, the request keys and fixed values.
     */
    object PaymentStaticValue {
        const val TYPE = "type"
        const val TRANSACTION_ID = "transaction_id"
        const val TRANSACTION_AMOUNT = "transaction_amount"
        const val TRANSACTION_STATUS = "transaction_status"
        const val BANK_NAME = "bank_name"
        const val GM_TRANSACTION_ID = "gm_transaction_id"
        const val CHANNEL = "channel"
        const val COLLECTION_BY = "collected_by"

        /** The channel of a payment taken by the garage (1 is Cyvirel). */
        const val GARAGE_ORDER_OF = "2"

        const val CASH = "Cash"
        const val CHEQUE = "Cheque"
        const val PAYTM = "Paytm"
        const val ONLINE_PAYTM = "Paytm Gateway"
        const val ONLINE_PAY_U_MONEY = "PayUMoney Gateway"
        const val ONLINE_INSTAMOJO = "Instamojo Gateway"
        const val DEBIT_CREDIT_CARD = "Debit/Credit Card"
        const val D0_RECEIVED = "DO Received"

        /** Entry 0 is the prompt; choosing it is rejected. */
        val PAYMENT_MODE: Array<String> = arrayOf(
            "Select Payment Mode",
            CASH,
            CHEQUE,
            PAYTM,
            ONLINE_PAYTM,
            ONLINE_PAY_U_MONEY,
            ONLINE_INSTAMOJO,
            DEBIT_CREDIT_CARD
        )

        /** Insurance orders also take the insurer's delivery order (DO). */
        val INSURANCE_PAYMENT_MODE: Array<String> = arrayOf(
            "Select Payment Mode",
            CASH,
            CHEQUE,
            PAYTM,
            ONLINE_PAYTM,
            ONLINE_PAY_U_MONEY,
            ONLINE_INSTAMOJO,
            DEBIT_CREDIT_CARD,
            D0_RECEIVED
        )

        val BANK_LIST: Array<String> = arrayOf(
            "State Bank of India",
            "HDFC Bank",
            "ICICI Bank",
            "Axis Bank",
            "Kotak Mahindra Bank",
            "Punjab National Bank",
            "Bank of Baroda",
            "Canara Bank",
            "Union Bank of India",
            "IDFC First Bank",
            "Yes Bank",
            "IndusInd Bank",
            "Other"
        )
    }
}
