/*
 * Maps every list item to a null content type and ignores the item.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor

internal object DefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
