/*
 * Backs each setting with Compose state that load fills from SharedPreferences and save writes
 * through; subclasses supply only the typed read and write. A unit has no preferences until load
 * attaches them, so an earlier save changes state alone.
 */
package com.prinetec.zalithlauncher.setting.unit

import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * 一项设置：[state] 是界面读取的当前值，[save] 写入 SharedPreferences，[updateState] 只改界面的值
 */
abstract class AbstractSettingUnit<V>(val key: String, val defaultValue: V) {
    var state: V by mutableStateOf(defaultValue)
        private set

    internal var prefs: SharedPreferences? = null

    protected abstract fun read(prefs: SharedPreferences): V
    protected abstract fun SharedPreferences.Editor.write(value: V)

    /** 从 SharedPreferences 重新读取 */
    fun load(prefs: SharedPreferences) {
        this.prefs = prefs
        // A missing key gives the default without calling read.
        state = if (prefs.contains(key)) read(prefs) else defaultValue
    }

    fun updateState(value: V) {
        state = value
    }

    fun save(value: V) {
        state = value
        // apply() writes asynchronously; while prefs is null, only state changes.
        prefs?.edit()?.apply { write(value) }?.apply()
    }
}

class BooleanSettingUnit(key: String, defaultValue: Boolean) : AbstractSettingUnit<Boolean>(key, defaultValue) {
    override fun read(prefs: SharedPreferences) = prefs.getBoolean(key, defaultValue)
    override fun SharedPreferences.Editor.write(value: Boolean) { putBoolean(key, value) }
}

class StringSettingUnit(key: String, defaultValue: String) : AbstractSettingUnit<String>(key, defaultValue) {
    override fun read(prefs: SharedPreferences) = prefs.getString(key, defaultValue) ?: defaultValue
    override fun SharedPreferences.Editor.write(value: String) { putString(key, value) }
}

/** 取值范围为 [min]..[max] 的整数设置 */
class IntSettingUnit(key: String, defaultValue: Int, val min: Int, val max: Int) : AbstractSettingUnit<Int>(key, defaultValue) {
    /**
     * Clamps on read only; e.g. a stored 30 for logTextSize (5..20) loads as 20.
     */
    override fun read(prefs: SharedPreferences) = prefs.getInt(key, defaultValue).coerceIn(min, max)
    override fun SharedPreferences.Editor.write(value: Int) { putInt(key, value) }
}

class EnumSettingUnit<E : Enum<E>>(key: String, defaultValue: E, private val entries: List<E>) : AbstractSettingUnit<E>(key, defaultValue) {
    /**
     * A stored name that matches no constant, or a missing key, gives the default.
     */
    override fun read(prefs: SharedPreferences) = entries.firstOrNull { it.name == prefs.getString(key, null) } ?: defaultValue
    override fun SharedPreferences.Editor.write(value: E) { putString(key, value.name) }
}

/**
 * Turns the integer bounds into a float range; e.g. 25..300 becomes 25f..300f.
 */
fun getFloatRange(unit: IntSettingUnit): ClosedFloatingPointRange<Float> = unit.min.toFloat()..unit.max.toFloat()
