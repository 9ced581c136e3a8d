/*
 * Two-value state, LOADING or FINE, carrying no data in either.
 */
package com.prinetec.zalithlauncher.ui.screens.content

enum class LicenseState {
    LOADING,

    FINE
}
