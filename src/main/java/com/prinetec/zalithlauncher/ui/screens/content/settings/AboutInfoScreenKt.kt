/*
 * Defines reusable composable slot lambdas. The text labels take a RowScope receiver so they fit
 * row-scoped content slots, and the icons take none. Each label resolves its string resource at
 * composition, so it follows the current locale.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Copyright
import androidx.compose.material.icons.outlined.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R

val upgradeTitle: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.upgrade_title))
    }

val projectLink: @Composable (RowScope.() -> Unit) = {
            Text(stringResource(R.string.about_launcher_project_link))
        }

/**
 * Uses the same sponsor string as the two labels below, so all three show identical text.
 */
val projectSponsorText: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.about_sponsor)) }

val bmclapiSponsorText: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.about_sponsor)) }

val mcmodSponsorText: @Composable (RowScope.() -> Unit) = { Text(stringResource(R.string.about_sponsor)) }

/**
 * Sized at 22 dp, while the other icons keep Icon's default size.
 */
val copyrightIcon: @Composable () -> Unit = {
                    Icon(
                        modifier = Modifier.size(22.dp),
                        imageVector = Icons.Outlined.Copyright,
                        contentDescription = "License"
                    )
                }

/**
 * The localized description lets screen readers announce the link action.
 */
val openLinkIcon: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Outlined.Link,
                        contentDescription = stringResource(R.string.generic_open_link),
                    )
                }

/**
 * A null description marks this icon as decorative, so accessibility services skip it.
 */
val linkIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Link, contentDescription = null) }
