package cyvirel.garage.api.response.spares

/**
 * Common type of the rows of the spares list: a part chosen but not yet ordered (SearchedSkuModel)
 * or an ordered part (Sku). It declares no state itself.
 */
open class SkuBaseModel
