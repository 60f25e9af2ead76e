/*
 * Stand-in for the consent SDK, which is not served here: the status stays as set (UNKNOWN at
 * first), the location cannot be told, and the consent form never loads.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
