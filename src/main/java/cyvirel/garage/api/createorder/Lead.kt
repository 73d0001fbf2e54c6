package cyvirel.garage.api.createorder

/**
 * The lead created by addNewLead, and an entry of OrderLeadListModel.lead. The app reads none of
 * its fields, so it declares none.
 */
class Lead
