/*
 * Gives every list item the same null content type.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

internal object ModsListDefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
