/*
 * Gson serializer that writes a Date as a JSON string: serialize passes straight to formatDate,
 * which formats with the formatter from VellezaConfig.UtcSimpleDateFormat.get() and uses an empty
 * string when the date is null. The type and context arguments are ignored.
 */
package com.velleza.smartrobot.activity

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.velleza.smartrobot.config.VellezaConfig
import java.lang.reflect.Type
import java.util.Date

internal object DateSerializer : JsonSerializer<Date> {
    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return formatDate(src, typeOfSrc, context)
    }

    fun formatDate(date: Date?, type: Type?, context: JsonSerializationContext?): JsonPrimitive {
        val datetime = if (date == null) "" else VellezaConfig.UtcSimpleDateFormat.get().format(date)
        return JsonPrimitive(datetime)
    }
}
