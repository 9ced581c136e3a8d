package com.prinetec.zalithlauncher.utils.string

/** 异常信息，没有信息时为异常本身的描述 */
fun Throwable.getMessageOrToString(): String = message ?: toString()
