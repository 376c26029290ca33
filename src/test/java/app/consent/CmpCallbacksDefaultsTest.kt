/*
 * Checks the output expected from the triggers when the app has registered nothing. Standard
 * output and standard error are swapped for capturing streams. A shared latch counts the lines
 * written to both, so the test waits for the handlers running off the calling thread. It then
 * compares the whole text of each stream.
 */
package app.consent

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import net.consentmanager.sdk.common.CmpError
import net.consentmanager.sdk.consentlayer.model.valueObjects.CmpButtonEvent
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentStatus
import net.consentmanager.sdk.consentlayer.model.valueObjects.ConsentType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// A class, and so a JVM, of its own: nothing has registered a callback here.
class CmpCallbacksDefaultsTest {

    /**
     * Six lines are expected: five on standard output from the open, close, not-opened, button and
     * consent-mode triggers, and one on standard error from the error trigger.
     */
    private val lines = CountDownLatch(6)

    // Counts down lines at each line written, so the test can wait for the default handlers.
    private inner class Capture : ByteArrayOutputStream() {
        override fun write(b: ByteArray, off: Int, len: Int) {
            super.write(b, off, len)
            // A single write may carry several lines or only part of one, so newline bytes are
            // counted rather than calls.
            for (i in off until off + len) if (b[i] == '\n'.code.toByte()) lines.countDown()
        }
    }

    @Test
    fun withNothingRegisteredEveryTriggerButTheLinkLogs() {
        val (out, err) = Capture() to Capture()
        val (stdout, stderr) = System.out to System.err
        // The streams are swapped before any trigger, and they are restored in finally, so a
        // failed await does not leave later output going into the captures.
        System.setOut(PrintStream(out))
        System.setErr(PrintStream(err))
        try {
            CmpCallbacks.triggerOpenCallback()
            CmpCallbacks.triggerCloseCallback()
            CmpCallbacks.triggerNotOpenActionCallback()
            CmpCallbacks.triggerButtonClickedCallback(CmpButtonEvent.RejectAll)
            CmpCallbacks.triggerConsentModeUpdate(mapOf(ConsentType.AD_USER_DATA to ConsentStatus.GRANTED))
            CmpCallbacks.triggerErrorCallback(CmpError.NetworkError, "offline")
            // The triggers return before their handlers run, so the text is read only after all
            // six lines, or five seconds, have passed.
            assertTrue(lines.await(5, TimeUnit.SECONDS))
        } finally {
            System.setOut(stdout)
            System.setErr(stderr)
        }

        // The expected text follows trigger order, and the consent map prints in its toString
        // form, for example {AD_USER_DATA=GRANTED}.
        assertEquals("opened\nclosed\nnot opened\nRejectAll\n{AD_USER_DATA=GRANTED}\n", out.toString())
        assertEquals("NetworkError : offline\n", err.toString())
    }
}
