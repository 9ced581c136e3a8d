package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey

/** 侧栏中的一个分类 */
data class CategoryItem(
    val key: TitledNavKey,
    val icon: @Composable () -> Unit,
    @StringRes val textRes: Int,
    val division: Boolean = false
)

@Composable
fun CategoryIcon(icon: ImageVector, @StringRes title: Int) {
    Icon(imageVector = icon, contentDescription = stringResource(title))
}

@Composable
fun CategoryIcon(@DrawableRes resId: Int, @StringRes title: Int) {
    Icon(painter = painterResource(resId), contentDescription = stringResource(title))
}
