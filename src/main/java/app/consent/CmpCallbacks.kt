/*
 * Holds one app-wide set of consent-layer event handlers, each preset to a handler that only logs,
 * and lets callers swap in their own before events fire. The setters replace a handler only when
 * given a non-null value. The link setter is the exception: it can also clear its handler. The
 * trigger methods read the current handler and, for every event but link clicks, run it in a
 * background scope so the trigger returns at once. The link trigger runs on the caller's thread
 * because its Boolean result must reach the caller.
 */
package app.consent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import logging.Logger

import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.common.callbacks.CmpOnClickLinkCallback
import net.consentmanager.sdk.common.callbacks.OnButtonClickedCallback
import net.consentmanager.sdk.common.callbacks.OnCloseCallback
import net.consentmanager.sdk.common.callbacks.OnErrorCallback
import net.consentmanager.sdk.common.callbacks.OnNotOpenedCallback
import net.consentmanager.sdk.common.callbacks.OnOpenCallback
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType
import net.consentmanager.sdk.consentmode.CmpGoogleAnalyticsInterface

object CmpCallbacks {

    /**
     * Every trigger but the link trigger launches its callback in this scope, so the trigger
     * returns without waiting for the callback to run.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    /**
     * Each handler field starts as a logging default, so a trigger always has something to call
     * even if no setter has run.
     */
    private var openCallback: OnOpenCallback = OnOpenCallback { logOpened() }
    private var closeCallback: OnCloseCallback = OnCloseCallback { logClosed() }
    private var notOpenedCallback: OnNotOpenedCallback = OnNotOpenedCallback { logNotOpened() }
    private var errorCallback: OnErrorCallback = OnErrorCallback { error: CmpError, message: String ->
        logError(
            error,
            message
        )
    }
    private var buttonClickedCallback: OnButtonClickedCallback =
        OnButtonClickedCallback { cmpButtonEvent: CmpButtonEvent -> logButtonClick(cmpButtonEvent) }

    private var analyticsInterface: CmpGoogleAnalyticsInterface =
        CmpGoogleAnalyticsInterface { consentMap: Map<ConsentType, ConsentStatus>? ->
            logConsentMap(
                consentMap!!
            )
        }
    /**
     * This is the only handler with no default, and null means link clicks are not handled here,
     * so the trigger returns false.
     */
    private var linkCallback: CmpOnClickLinkCallback? = null


    /**
     * Applies all six setters in turn. A null argument leaves that handler as it was, except
     * linkCallback, where null clears the earlier link handler.
     */
    fun updateCallbacks(
        onOpenCallback: OnOpenCallback?,
        onCloseCallback: OnCloseCallback?,
        onNotOpenedCallback: OnNotOpenedCallback?,
        onErrorCallback: OnErrorCallback?,
        buttonClickedCallback: OnButtonClickedCallback?,
        linkCallback: CmpOnClickLinkCallback?,
    ) {
        withOpenCallback(onOpenCallback)
        withCloseCallback(onCloseCallback)
        withNotOpenCallback(onNotOpenedCallback)
        withErrorCallback(onErrorCallback)
        withButtonClickedCallback(buttonClickedCallback)
        withOnClickLinkCallback(linkCallback)
    }


    /**
     * Returns the object itself so setters can be chained, as in
     * withOpenCallback(a).withCloseCallback(b).
     */
    fun withOpenCallback(callback: OnOpenCallback?): CmpCallbacks {
        if (callback != null) {
            openCallback = callback
        }
        return this
    }

    fun withCloseCallback(callback: OnCloseCallback?): CmpCallbacks {
        if (callback != null) {
            closeCallback = callback
        }
        return this
    }

    fun withNotOpenCallback(callback: OnNotOpenedCallback?): CmpCallbacks {
        if (callback != null) {
            notOpenedCallback = callback
        }
        return this
    }

    fun withErrorCallback(callback: OnErrorCallback?): CmpCallbacks {
        if (callback != null) {
            errorCallback = callback
        }
        return this
    }

    fun withButtonClickedCallback(callback: OnButtonClickedCallback?): CmpCallbacks {
        if (callback != null) {
            buttonClickedCallback = callback
        }
        return this
    }


    /**
     * Unlike the other setters, this assigns unconditionally, so passing null removes a link
     * handler set earlier.
     */
    fun withOnClickLinkCallback(callback: CmpOnClickLinkCallback?): CmpCallbacks {
        linkCallback = callback
        return this
    }


    /**
     * A null argument keeps the current interface. Since it returns nothing, it cannot be chained
     * like the with-setters.
     */
    fun addAnalyticsInterface(googleAnalyticsInterface: CmpGoogleAnalyticsInterface?) {
        if (googleAnalyticsInterface != null) {
            analyticsInterface = googleAnalyticsInterface
        }
    }

    private fun logOpened() {
        Logger.log("opened")
    }

    private fun logButtonClick(event: CmpButtonEvent) {
        Logger.log(event.toString())
    }

    private fun logClosed() {
        Logger.log("closed")
    }

    private fun logConsentMap(consentMap: Map<ConsentType, ConsentStatus>) {
        Logger.log(consentMap.toString())
    }

    private fun logNotOpened() {
        Logger.log("not opened")
    }

    /**
     * Joins both parts with " : " and logs them as an error rather than a plain message.
     */
    private fun logError(error: CmpError, message: String) {
        Logger.error(error.toString() + " : " + message)
    }

    /**
     * Trigger Callbacks
     *
     * All callback invocations but the link callback's are launched in [scope]
     */

    fun triggerCloseCallback() {
        // The field is read inside the launched coroutine, not at launch time, so a setter call
        // that lands before the coroutine starts decides which handler runs.
        scope.launch { closeCallback.onConsentLayerClosed() }
    }

    fun triggerOpenCallback() {
        // The scope allows only one coroutine at a time, so user handlers started by these
        // triggers never run concurrently with each other.
        scope.launch { openCallback.onConsentLayerOpened() }
    }

    fun triggerNotOpenActionCallback() {
        scope.launch { notOpenedCallback.onConsentLayerNotOpened() }
    }

    fun triggerErrorCallback(type: CmpError, message: String) {
        scope.launch {
            errorCallback.onErrorOccurred(
                type,
                message
            )
        }
    }

    fun triggerButtonClickedCallback(event: CmpButtonEvent) {
        scope.launch {
            buttonClickedCallback.onButtonClicked(
                event
            )
        }
    }

    fun triggerConsentModeUpdate(consentMap: Map<ConsentType, ConsentStatus>) {
        // The map reaches the analytics interface as given. Because it is launched, the caller
        // cannot tell when or whether the update finished.
        scope.launch {
            analyticsInterface.updateGoogleConsent(consentMap)
        }
    }

    /**
     * Runs on the caller's thread and returns the handler's answer. With no handler set, any URL
     * yields false.
     */
    fun triggerOnClickLinkCallback(url: String): Boolean {
        var res = false
        // Copying the field to a local keeps the null check and the call on the same handler, even
        // if linkCallback is changed between them.
        val callback = linkCallback
        if (callback != null) {
            res = callback.onClickLink(url)
        }
        return res
    }
}
