/*
 * Turns a SkinModelType into its name string and back, so it can be stored in a TEXT column.
 */
package com.prinetec.zalithlauncher.database

import androidx.room.TypeConverter
import com.prinetec.zalithlauncher.game.account.wardrobe.SkinModelType

class Converters {
    @TypeConverter
    fun fromSkinModelType(type: SkinModelType): String = type.name

    @TypeConverter
    fun toSkinModelType(value: String): SkinModelType = SkinModelType.valueOf(value)
}
