/*
 * A key function that ignores its argument and always yields null.
 */
package com.prinetec.zalithlauncher.ui.screens.content

val leftMenuItemDefaultKey = { _: Any? -> null }
