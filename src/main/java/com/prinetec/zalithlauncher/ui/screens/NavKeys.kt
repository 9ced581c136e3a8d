/*
 * Declares the navigation keys and the helpers that change back stacks for the launcher's screens.
 * TitledNavKey adds an optional title string resource. BackStackNavKey also owns a nested
 * NavBackStack and a Compose-observable currentKey, which screens set from that stack's top.
 * NormalNavKey is a serializable sealed tree of leaf pages. Titles are @Transient, so only the
 * page identity and any data-class arguments such as path are serialized. The extension helpers
 * push, pop or reset stacks, and onBack always keeps the bottom entry. rememberTransitionSpec
 * supplies one crossfade that screens pass for both push and pop transitions.
 */
package com.prinetec.zalithlauncher.ui.screens

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation3.runtime.NavBackStack
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.scene.Scene
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlin.reflect.KClass

/**
 * 带标题的导航键，标题显示在顶栏
 */
interface TitledNavKey : NavKey {
    /**
     * The title may be null, as it is for LauncherMain and for keys built with the no-argument
     * BackStackNavKey constructor.
     */
    @get:StringRes
    val title: Int?
}

/**
 * 拥有子导航栈的导航键
 */
abstract class BackStackNavKey<T : NavKey>(
    @StringRes override val title: Int?
) : TitledNavKey {
    /**
     * Used for nested stacks that have no top-bar title.
     */
    constructor() : this(null)

    /**
     * Each key instance owns its own stack, so the nested history lives as long as the key object
     * does. The stack starts empty, so callers seed it with clearWith or addIfEmpty.
     */
    val backStack: NavBackStack<T> = NavBackStack()

    /** 当前显示的子页面 */
    var currentKey: T? by mutableStateOf(null)

    /** 将子导航栈重置为仅有 [navKey] */
    fun clearWith(navKey: T) {
        // Clearing first guarantees exactly one entry afterwards, even if navKey was already in
        // the stack.
        backStack.clear()
        backStack.add(navKey)
    }

    /**
     * 移除 [clearBeforeNavKeys] 中的页面，然后导航至 [navKey]；
     * [allowReturn] 为 false 时不保留之前的栈顶
     */
    fun removeAndNavigateTo(clearBeforeNavKeys: List<KClass<out NavKey>>, navKey: T, allowReturn: Boolean) {
        // Matches with isInstance, so a listed sealed parent class also removes every subclass
        // entry.
        backStack.removeAll { key -> clearBeforeNavKeys.any { it.isInstance(key) } }
        // Runs after the filtering above and never drops the only remaining entry. For example,
        // [A, B] with allowReturn false becomes [A] before navKey is pushed, while [A] stays [A].
        if (!allowReturn && backStack.size > 1) backStack.removeAt(backStack.lastIndex)
        // Removes an equal entry if one exists, so navKey ends up on top exactly once. Equality is
        // identity for data objects and value equality for data classes.
        backStack.remove(navKey)
        backStack.add(navKey)
    }
}

/**
 * 普通导航键（没有子导航）
 */
@Serializable
sealed class NormalNavKey(@Transient override val title: Int? = null) : TitledNavKey {
    /** 启动器主页面 */
    @Serializable
    data object LauncherMain : NormalNavKey()

    /** 账号管理 */
    @Serializable
    data object AccountManager : NormalNavKey(R.string.page_title_account_list)

    /** 版本列表与游戏目录 */
    @Serializable
    data object VersionsManager : NormalNavKey(R.string.page_title_version_list)

    /** 联机 */
    @Serializable
    data object Multiplayer : NormalNavKey(R.string.terracotta)

    /** 控制布局编辑器，编辑 [path] 处的布局文件 */
    @Serializable
    data class ControlEditor(val path: String) : NormalNavKey()

    /** 设置页的八个标签 */
    @Serializable
    sealed class Settings(@StringRes @Transient val tabTitle: Int = 0) : NormalNavKey(tabTitle) {
        /**
         * Each tab passes its label as tabTitle, and tabTitle is forwarded as title, so the
         * top-bar title matches the tab label.
         */
        @Serializable data object Renderer : Settings(R.string.settings_tab_renderer)
        @Serializable data object Game : Settings(R.string.settings_tab_game)
        @Serializable data object Control : Settings(R.string.settings_tab_control)
        @Serializable data object Gamepad : Settings(R.string.settings_tab_gamepad)
        @Serializable data object Launcher : Settings(R.string.settings_tab_launcher)
        @Serializable data object JavaManager : Settings(R.string.settings_tab_java_manage)
        @Serializable data object ControlManager : Settings(R.string.settings_tab_control_manage)
        @Serializable data object AboutInfo : Settings(R.string.settings_tab_info_about)
    }

    /**
     * Sub-pages of an installed version. None of them passes a title, so title stays null.
     */
    @Serializable
    sealed class Versions : NormalNavKey() {
        @Serializable
        data object OverView : Versions()
        @Serializable data object Config : Versions()
        @Serializable data object UpdateLoader : Versions()
        @Serializable data object ModsManager : Versions()
        @Serializable data object Saves : Versions()
        @Serializable data object ResourcePacks : Versions()
        @Serializable data object ShaderPacks : Versions()
        @Serializable data object ServerList : Versions()
    }

    /**
     * Export flow: SelectType comes first, then PackInfo, which carries the chosen pack format.
     */
    @Serializable
    sealed class VersionExports : NormalNavKey() {
        @Serializable
        data object SelectType : VersionExports()

        @Serializable
        data class PackInfo(val type: com.prinetec.zalithlauncher.game.version.export.PackType) : VersionExports()
    }

    /**
     * Game download flow. Addons carries a version id string as its argument.
     */
    @Serializable
    sealed class DownloadGame : NormalNavKey() {
        @Serializable
        data object SelectGameVersion : DownloadGame()

        @Serializable
        data class Addons(val versionId: String) : DownloadGame()
    }

    /**
     * All three constructor values are serialized with the key, so the page can be rebuilt from
     * them.
     */
    @Serializable
    data class DownloadAssets(
        val platform: Platform,
        val projectId: String,
        val versionClasses: PlatformClasses
    ) : NormalNavKey()

    /**
     * The search pages take no arguments and have no title.
     */
    @Serializable
    data object SearchMod : NormalNavKey()

    @Serializable
    data object SearchSaves : NormalNavKey()

    @Serializable
    data object SearchModPack : NormalNavKey()

    @Serializable
    data object SearchResourcePack : NormalNavKey()

    @Serializable
    data object SearchShaders : NormalNavKey()
}

/**
 * Pushes only when the stack has no entries, so repeated calls seed the stack once and then do
 * nothing.
 */
fun <T : NavKey> NavBackStack<T>.addIfEmpty(key: T) {
    if (isEmpty()) add(key)
}

/** 导航至 [key]，若它已在栈顶则什么也不做 */
fun <T : NavKey> NavBackStack<T>.navigateOnce(key: T) {
    // Compares only against the top with equals. The same key deeper in the stack does not block a
    // push, so pushing A onto [A, B] gives [A, B, A].
    if (lastOrNull() != key) add(key)
}

/** 两种写法都可调用：`backStack.navigateTo(key)` 与 `navigateTo(backStack, key)` */
val navigateTo: NavBackStack<TitledNavKey>.(TitledNavKey) -> Unit = { key -> add(key) }

/** 两种写法都可调用：`backStack.onBack()` 与 `onBack(backStack)`；栈底页面保留 */
val onBack: NavBackStack<TitledNavKey>.() -> Unit = { if (size > 1) removeAt(lastIndex) }

/**
 * Remembered so the lambda instance stays the same across recompositions. Content fades in and out
 * together over 220 ms, with no slide.
 */
@Composable
fun <T : Any> rememberTransitionSpec(): AnimatedContentTransitionScope<Scene<T>>.() -> ContentTransform = remember {
    { fadeIn(tween(220)) togetherWith fadeOut(tween(220)) }
}
