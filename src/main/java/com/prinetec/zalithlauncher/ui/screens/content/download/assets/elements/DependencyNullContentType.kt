/*
 * Content-type function that discards its argument and always returns null.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

object DependencyNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
