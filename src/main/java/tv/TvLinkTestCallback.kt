package tv

/** Result of a smart-TV link test; called off the main thread. */
interface TvLinkTestCallback {
    fun onTestResult(success: Boolean, errorMessage: String?)
}
