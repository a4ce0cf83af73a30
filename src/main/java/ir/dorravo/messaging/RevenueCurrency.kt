/*
 * Names three ISO 4217 currency codes as a fixed set of values.
 */
package ir.dorravo.messaging

enum class RevenueCurrency {
    IRR,
    USD,
    EUR
}
