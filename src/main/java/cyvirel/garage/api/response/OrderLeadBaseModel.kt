/*
 * An empty open class with no members, available as a base type.
 */
package cyvirel.garage.api.response

open class OrderLeadBaseModel
