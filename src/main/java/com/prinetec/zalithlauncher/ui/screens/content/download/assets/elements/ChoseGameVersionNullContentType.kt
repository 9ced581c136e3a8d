/*
 * Content-type function that ignores its item and always yields null.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

object ChoseGameVersionNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
