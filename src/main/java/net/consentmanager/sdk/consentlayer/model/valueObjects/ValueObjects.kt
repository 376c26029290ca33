/*
 * Enums for the consent layer's buttons, the consent-mode types and their granted-or-denied
 * status.
 */
package net.consentmanager.sdk.consentlayer.model.valueObjects

enum class CmpButtonEvent {
    AcceptAll,
    RejectAll,
    Save,
    Close,
}

enum class ConsentType {
    ANALYTICS_STORAGE,
    AD_STORAGE,
    AD_USER_DATA,
    AD_PERSONALIZATION,
}

enum class ConsentStatus {
    GRANTED,
    DENIED,
}
