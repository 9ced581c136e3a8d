/*
 * Defines the serializable navigation keys for nested screens, each a BackStackNavKey of
 * TitledNavKey, and most carry a string resource as their title. Settings, VersionSettings and
 * VersionExport seed their own back stack with a default child page when they are constructed. The
 * version keys mark Version as contextual, so serializing them needs a serializer for Version
 * supplied at runtime.
 */
package com.prinetec.zalithlauncher.ui.screens

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * 嵌套导航键
 */
sealed interface NestedNavKey {

    /**
     * 启动页
     */
    @Serializable
    class Splash: BackStackNavKey<TitledNavKey>()

    /**
     * 主页
     */
    @Serializable
    class Main: BackStackNavKey<TitledNavKey>()

    /**
     * 下载页
     * - 拥有子导航
     */
    @Serializable
    class Download: BackStackNavKey<TitledNavKey>(R.string.generic_download)

    /**
     * 下载游戏
     */
    @Serializable
    class DownloadGame: BackStackNavKey<TitledNavKey>(R.string.download_category_game)

    /**
     * 下载整合包
     */
    @Serializable
    class DownloadModPack: BackStackNavKey<TitledNavKey>(R.string.download_category_modpack)

    /**
     * 下载模组
     */
    @Serializable
    class DownloadMod: BackStackNavKey<TitledNavKey>(R.string.download_category_mod)

    /**
     * 下载资源包
     */
    @Serializable
    class DownloadResourcePack: BackStackNavKey<TitledNavKey>(R.string.download_category_resource_pack)

    /**
     * 下载光影包
     */
    @Serializable
    class DownloadShaders: BackStackNavKey<TitledNavKey>(R.string.download_category_shaders)

    /**
     * 下载存档
     */
    @Serializable
    class DownloadSaves: BackStackNavKey<TitledNavKey>(R.string.download_category_saves)

    /**
     * 设置页
     * - 拥有子导航
     */
    @Serializable
    class Settings: BackStackNavKey<TitledNavKey>(R.string.generic_setting) {
        /**
         * Runs on construction, so the settings sub-navigation opens on the renderer page instead
         * of an empty stack.
         */
        init {
            backStack.addIfEmpty(NormalNavKey.Settings.Renderer)
        }
    }

    /**
     * 特定版本的管理页面
     * @param version 指定管理的版本
     * - 拥有子导航
     */
    @Serializable
    class VersionSettings(
        @Contextual val version: Version
    ): BackStackNavKey<TitledNavKey>(R.string.page_title_version_manage) {
        /**
         * Starts version management on its overview page; addIfEmpty leaves a stack that already
         * has entries untouched, so no duplicate root is pushed.
         */
        init {
            backStack.addIfEmpty(NormalNavKey.Versions.OverView)
        }
    }

    /**
     * 特定版本的导出页面
     * @param version 指定导出的版本
     * - 拥有子导航
     */
    @Serializable
    class VersionExport(
        @Contextual val version: Version
    ): BackStackNavKey<TitledNavKey>(R.string.versions_export) {
        /**
         * The export flow begins by choosing the export type.
         */
        init {
            backStack.addIfEmpty(NormalNavKey.VersionExports.SelectType)
        }
    }
}
