package com.belbevik.dominoscore.database

import androidx.room.TypeConverter
import com.belbevik.dominoscore.model.Score
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stores Player.list as a JSON array of {count, description} objects in one text column.
 */
class Converters {

    /**
     * The key names must match toScores, or rows already stored stop reading back.
     */
    @TypeConverter
    fun fromScores(list: MutableList<Score>): String =
        JSONArray(list.map { JSONObject().put("count", it.count).put("description", it.description) }).toString()

    @TypeConverter
    fun toScores(value: String): MutableList<Score> {
        // Malformed text or a missing key throws JSONException; "[]" gives an empty list.
        val array = JSONArray(value)
        return MutableList(array.length()) {
            val item = array.getJSONObject(it)
            Score(item.getInt("count"), item.getString("description"))
        }
    }
}
