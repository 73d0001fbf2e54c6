/*
 * Empty open base type that spare-parts order listing models can extend.
 */
package cyvirel.garage.api.response.spares

open class SkuOrdersBaseListingModel
