/*
 * Detects changes against original data. A list counts as modified when the sizes differ or when
 * any pair at the same index differs.
 */
package com.prinetec.layer_controller.observable

/** 可与原始数据比较是否被修改 */
interface Modifiable<T> {
    fun isModified(other: T): Boolean
}

/** 数量不同，或任一对应项被修改 */
fun <T : Modifiable<T>> List<T>.isModified(other: List<T>): Boolean =
    size != other.size || zip(other).any { (a, b) -> a.isModified(b) }
