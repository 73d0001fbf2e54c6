// Part of the replacement server (stubs/server): the GST of one estimate or bill line, shared by the car
// and bike estimates. BigDecimal with HALF_UP to 2 decimals; amounts leave as strings ("123.45").
// The discount (an absolute amount for the whole line) comes off before tax. A garage line's price
// includes its tax, as the app's estimate sheet computes it (taxable = total x 100 / (100 + rate));
// with inclusive = false the tax is added on top of the price instead.
// An IGST order (is_igst "1") carries the whole tax as IGST; any other splits it in equal CGST and SGST.
package stub

import java.math.BigDecimal
import java.math.RoundingMode

object Tax {
    val HUNDRED = BigDecimal(100)

    class Line(
        val gross: BigDecimal, val discount: BigDecimal, val taxable: BigDecimal, val rate: BigDecimal, val igst: Boolean,
        val cgst: BigDecimal, val sgst: BigDecimal, val igstAmount: BigDecimal, val tax: BigDecimal, val total: BigDecimal)

    /** A number the app sent ("118", "118.0", "", null); blank or unreadable is [default]. */
    fun dec(s: String?, default: BigDecimal = BigDecimal.ZERO): BigDecimal = s?.trim()?.toBigDecimalOrNull() ?: default

    fun money(x: BigDecimal): BigDecimal = x.setScale(2, RoundingMode.HALF_UP)

    fun str(x: BigDecimal): String = money(x).toPlainString()

    /** An amount as the documents print it: "Rs 123.45". */
    fun rupees(x: BigDecimal): String = "Rs " + str(x)

    /** One line: [price] a unit, [quantity] units, [discount] off the line, at [rate] % GST. */
    fun line(price: BigDecimal, quantity: BigDecimal, discount: BigDecimal, rate: BigDecimal, igst: Boolean, inclusive: Boolean = true): Line {
        val gross = money(price * quantity)
        val off = money(discount.max(BigDecimal.ZERO).min(gross))
        val net = gross - off
        val taxable = if (inclusive) money((net * HUNDRED).divide(HUNDRED + rate, 10, RoundingMode.HALF_UP)) else net
        val tax = if (inclusive) net - taxable else money((taxable * rate).divide(HUNDRED, 10, RoundingMode.HALF_UP))
        val half = money(tax.divide(BigDecimal(2), 10, RoundingMode.HALF_UP))
        return if (igst) Line(gross, off, taxable, rate, true, BigDecimal.ZERO.setScale(2), BigDecimal.ZERO.setScale(2), tax, tax, taxable + tax)
        else Line(gross, off, taxable, rate, false, half, tax - half, BigDecimal.ZERO.setScale(2), tax, taxable + tax)
    }
}
