/*
 * Content-type function that returns null for every item it is given.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

object NullContentType : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
