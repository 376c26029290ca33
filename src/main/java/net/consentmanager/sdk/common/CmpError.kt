/*
 * The three kinds of failure an error callback can report.
 */
package net.consentmanager.sdk.common

enum class CmpError {
    NetworkError,
    TimeoutError,
    ConsentLayerError,
}
