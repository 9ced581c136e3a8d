package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel

/**
 * 整合包导入
 */
class ModpackImportViewModel : ViewModel()
