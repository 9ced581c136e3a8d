package com.prinetec.zalithlauncher.upgrade

/** 短时间内重复检查更新 */
class TooFrequentOperationException : Exception()
