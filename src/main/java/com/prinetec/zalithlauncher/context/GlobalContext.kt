package com.prinetec.zalithlauncher.context

import android.content.Context

/** 应用的 Context，MainActivity 创建时设置 */
lateinit var GlobalContext: Context
