/*
 * Builds one shared Gson instance on first use and hands it out to every caller. The instance
 * writes dates through its own adapter as "yyyy-MM-dd HH:mm:ss" in the US locale and pretty-prints
 * its output. On reading, the adapter turns a 'T' separator into a space before parsing.
 * ParameterizedListType gives Gson a List<T> type to use when reading a JSON array.
 */
package org.valrito.hadith.config

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GsonSettings {

    private var CACHED_GSON: Gson? = null

    @SuppressLint("SimpleDateFormat")
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy/MM/dd")

    val gson: Gson
        get() {
            // The first check runs without the lock so later calls skip synchronization; the
            // second check inside the lock keeps two racing threads from each building an
            // instance.
            if (CACHED_GSON == null) {
                synchronized(this) {
                    if (CACHED_GSON == null) CACHED_GSON = GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .registerTypeAdapter(Date::class.java, DateTypeAdapter())
                            .setPrettyPrinting()
                            .create()
                }
            }
            return CACHED_GSON!!
        }

    private class DateTypeAdapter : JsonDeserializer<Date>, JsonSerializer<Date> {

        override fun deserialize(
            element: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): Date? {
            return deserializeDate(element, type, context)
        }

        override fun serialize(
            o: Date,
            type: Type,
            context: JsonSerializationContext
        ): JsonElement {
            return serializeDate(o, type, context)
        }

        /**
         * Each call creates its own SimpleDateFormat, so no mutable formatter is shared between
         * threads; Locale.US keeps the output independent of the device locale.
         */
        fun serializeDate(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(src))
        }

        // Accepts dates with a 'T' separator, with or without milliseconds; returns null if neither form parses.
        @Throws(JsonParseException::class)
        fun deserializeDate(json: JsonElement, type: Type, context: JsonDeserializationContext): Date? {
            var date: Date?
            try {
                // Example: "2020-05-01T10:20:30" becomes "2020-05-01 10:20:30" before parsing; the
                // regex replaces every 'T' in the string.
                date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(json.asString.replace(Regex("T"), " "))
            } catch (e: ParseException) {
                try {
                    date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                        .parse(json.asString.replace(Regex("T"), " "))
                } catch (e1: ParseException) {
                    e1.printStackTrace()
                    // Returning null instead of throwing leaves the date field null and lets the
                    // rest of the JSON still load.
                    date = null
                }

            }

            return date
        }
    }

    // Describes List<T> for the given element class.
    class ParameterizedListType<T>(private val wrapper: Class<T>) : ParameterizedType {
        /**
         * For example, ParameterizedListType(Toc::class.java) describes List<Toc>, which can be
         * passed to gson.fromJson to read an array.
         */
        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(wrapper)
        }

        override fun getRawType(): Type {
            return List::class.java
        }

        /**
         * Null because List is a top-level type.
         */
        override fun getOwnerType(): Type? {
            return null
        }
    }
}
