/*
 * Single-method interfaces that an app implements, usually as lambdas, to hear about consent-layer
 * events: opening, closing, not opening, errors, button clicks and link clicks.
 */
package net.consentmanager.sdk.common.callbacks

import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent

fun interface OnOpenCallback {
    fun onConsentLayerOpened()
}

fun interface OnCloseCallback {
    fun onConsentLayerClosed()
}

fun interface OnNotOpenedCallback {
    fun onConsentLayerNotOpened()
}

fun interface OnErrorCallback {
    fun onErrorOccurred(type: CmpError, message: String)
}

fun interface OnButtonClickedCallback {
    fun onButtonClicked(event: CmpButtonEvent)
}

fun interface CmpOnClickLinkCallback {
    /**
     * Answers whether the app takes the link itself; the tests expect false when no callback is
     * set.
     */
    fun onClickLink(url: String): Boolean
}
