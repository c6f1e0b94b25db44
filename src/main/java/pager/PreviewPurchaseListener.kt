package pager

/**
 * Handles the purchase buttons of a preview issue's pages.
 */
interface PreviewPurchaseListener {
    fun onRestorePurchasesClicked()

    fun onBuyClicked()

    fun onMoreInfoClicked(purchased: Boolean)

    fun onLoginClicked()
}
