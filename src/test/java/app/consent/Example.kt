/*
 * Runnable walk-through of the callback flow: the app registers its callbacks, then the consent
 * layer's side fires each trigger. Only the link trigger prints its answer on the spot. The others
 * run their callbacks later, so those lines may appear after the link lines.
 */
package app.consent

import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType

fun main() {
    // The app registers its callbacks.
    CmpCallbacks
        .withOpenCallback { println("app: consent layer opened") }
        .withCloseCallback { println("app: consent layer closed") }
        .withErrorCallback { type, message -> println("app: error $type: $message") }
        .withButtonClickedCallback { event -> println("app: button $event") }
    // Claims only links under the app's own prefix: the privacy URL below gets true and the other
    // URL false.
    CmpCallbacks.withOnClickLinkCallback { url -> url.startsWith("https://app.example/") }
    CmpCallbacks.addAnalyticsInterface { consentMap -> println("app: consent mode $consentMap") }

    // The consent layer reports its events.
    CmpCallbacks.triggerOpenCallback()
    CmpCallbacks.triggerButtonClickedCallback(CmpButtonEvent.AcceptAll)
    CmpCallbacks.triggerConsentModeUpdate(mapOf(ConsentType.ANALYTICS_STORAGE to ConsentStatus.GRANTED))
    // Each answer comes straight back from the trigger and is printed by the calling code itself.
    for (url in listOf("https://app.example/privacy", "https://elsewhere.example/")) {
        println("consent layer: link $url handled by the app: ${CmpCallbacks.triggerOnClickLinkCallback(url)}")
    }
    CmpCallbacks.triggerErrorCallback(CmpError.NetworkError, "no connection")
    CmpCallbacks.triggerCloseCallback()

    // The triggers return at once; give the callbacks a moment to run.
    Thread.sleep(500)
}
