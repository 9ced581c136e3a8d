/*
 * Building blocks for a vertical side navigation. CategoryItem describes one entry: its navigation
 * key, its icon content, its title string resource and a divider flag. The two CategoryIcon
 * overloads turn either a vector image or a drawable resource into an Icon labelled with the title
 * string. IconTabRail places icon-only rail items in a scrolling column and reports taps through
 * onSelect, leaving the caller to update currentKey.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRailItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.ui.components.fadeEdge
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
    /**
     * The title resource becomes the content description, so accessibility services read the
     * category name for an icon that has no visible text.
     */
    Icon(imageVector = icon, contentDescription = stringResource(title))
}

@Composable
fun CategoryIcon(@DrawableRes resId: Int, @StringRes title: Int) {
    // Same as the vector overload, but the icon is loaded from a drawable resource id.
    Icon(painter = painterResource(resId), contentDescription = stringResource(title))
}

/** 只有图标的竖直标签栏；选中 [currentKey] 对应的一项，点击时调用 [onSelect] */
@Composable
fun IconTabRail(tabs: List<Pair<TitledNavKey, @Composable () -> Unit>>, currentKey: TitledNavKey?, onSelect: (TitledNavKey) -> Unit) {
    // fadeEdge and verticalScroll share one scroll state, so the edge fade follows the actual
    // scroll position.
    val scrollState = rememberScrollState()
    // IntrinsicSize.Min makes the column only as wide as its items need instead of taking all
    // available width.
    Column(modifier = Modifier.fillMaxHeight().fadeEdge(scrollState).width(IntrinsicSize.Min).padding(start = 8.dp).verticalScroll(scrollState)) {
        // An item is selected when its key equals currentKey, so a null currentKey leaves every
        // item unselected.
        tabs.forEach { (tab, icon) ->
            NavigationRailItem(selected = currentKey == tab, onClick = { onSelect(tab) }, icon = icon)
        }
    }
}
