/*
 * Tests registering and triggering callbacks through the shared CmpCallbacks. Each callback pushes
 * what it receives into a blocking queue. The test then reads that queue in order, with a timeout.
 * This checks that callbacks arrive and keep trigger order, that triggers do not wait for them,
 * and that null registrations keep earlier callbacks. The link trigger alone is checked as
 * returning the app's answer directly.
 */
package app.consent

import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CmpCallbacksTest {

    /**
     * Registrations persist between tests of this class, so each test registers every callback it
     * triggers.
     */
    private val received = LinkedBlockingQueue<Any>()

    /**
     * Returns null after five seconds, so a callback that never runs shows up as a null in the
     * compared list instead of hanging the test.
     */
    private fun next(): Any? = received.poll(5, TimeUnit.SECONDS)

    @Test
    fun notificationsAndButtonClicksReachTheAppInTheOrderTriggered() {
        CmpCallbacks
            .withOpenCallback { received.add("opened") }
            .withCloseCallback { received.add("closed") }
            .withNotOpenCallback { received.add("not opened") }
            .withButtonClickedCallback { event -> received.add(event) }
        // Passing null is expected to keep the callbacks just set, as the triggers below still
        // reach them.
        CmpCallbacks.withOpenCallback(null).withCloseCallback(null).withNotOpenCallback(null)

        CmpCallbacks.triggerOpenCallback()
        CmpCallbacks.triggerButtonClickedCallback(CmpButtonEvent.Save)
        CmpCallbacks.triggerCloseCallback()
        CmpCallbacks.triggerNotOpenActionCallback()

        // The four values come out in the order triggered, so the callbacks run one after another.
        assertEquals(listOf("opened", CmpButtonEvent.Save, "closed", "not opened"), List(4) { next() })
    }

    @Test
    fun triggerReturnsWithoutWaitingForTheCallback() {
        val release = CountDownLatch(1)
        // If the trigger ran this inline, it would block until the latch timed out, and "not
        // opened" would be queued before "returned".
        CmpCallbacks.withNotOpenCallback { release.await(5, TimeUnit.SECONDS); received.add("not opened") }

        CmpCallbacks.triggerNotOpenActionCallback()
        received.add("returned")
        release.countDown()

        assertEquals(listOf("returned", "not opened"), List(2) { next() })
    }

    @Test
    fun errorReachesTheAppWithItsTypeAndMessage() {
        // The type and message are paired so both can be compared in one assertion.
        CmpCallbacks.withErrorCallback { type, message -> received.add(type to message) }

        CmpCallbacks.triggerErrorCallback(CmpError.TimeoutError, "no answer")

        assertEquals(CmpError.TimeoutError to "no answer", next())
    }

    @Test
    fun consentModeUpdateReachesTheInterfaceKeptThroughANull() {
        val consentMap = mapOf(ConsentType.AD_STORAGE to ConsentStatus.DENIED)
        // The interface allows a null map; this one expects a map here, so it asserts non-null.
        CmpCallbacks.addAnalyticsInterface { map -> received.add(map!!) }
        CmpCallbacks.addAnalyticsInterface(null)

        CmpCallbacks.triggerConsentModeUpdate(consentMap)

        assertEquals(consentMap, next())
    }

    @Test
    fun updateCallbacksSetsSeveralAndKeepsTheOnesGivenAsNull() {
        CmpCallbacks.withCloseCallback { received.add("kept close") }
        // The first argument is the open callback and the fourth, taking two values, is the error
        // callback; the close callback set just before is kept because its argument is null.
        CmpCallbacks.updateCallbacks(
            { received.add("opened") },
            null,
            null,
            { type, _ -> received.add(type) },
            null,
            null,
        )

        CmpCallbacks.triggerOpenCallback()
        CmpCallbacks.triggerCloseCallback()
        CmpCallbacks.triggerErrorCallback(CmpError.ConsentLayerError, "")

        assertEquals(listOf("opened", "kept close", CmpError.ConsentLayerError), List(3) { next() })
    }

    @Test
    fun linkTriggerReturnsTheAppsAnswerAndFalseOnceCleared() {
        // The other callbacks' thread is held busy, so the answer cannot come from there.
        val release = CountDownLatch(1)
        CmpCallbacks.withNotOpenCallback { release.await(5, TimeUnit.SECONDS) }
        CmpCallbacks.triggerNotOpenActionCallback()

        // No link callback has been registered yet, so the answer is false.
        assertFalse(CmpCallbacks.triggerOnClickLinkCallback("https://a.example/"))
        CmpCallbacks.withOnClickLinkCallback { url -> url == "https://a.example/" }
        assertTrue(CmpCallbacks.triggerOnClickLinkCallback("https://a.example/"))
        assertFalse(CmpCallbacks.triggerOnClickLinkCallback("https://b.example/"))

        CmpCallbacks.withOnClickLinkCallback(null)
        assertFalse(CmpCallbacks.triggerOnClickLinkCallback("https://a.example/"))

        CmpCallbacks.withOnClickLinkCallback { true }
        // Unlike the other callbacks, the link callback is expected to be cleared by this all-null
        // update, so the answer returns to false.
        CmpCallbacks.updateCallbacks(null, null, null, null, null, null)
        assertFalse(CmpCallbacks.triggerOnClickLinkCallback("https://a.example/"))
        // Lets the blocked not-opened callback finish, so later tests do not wait out its five
        // seconds.
        release.countDown()
    }
}
