/*
 * Lets beans cross a Parcel as one JSON string. writeToParcel serialises the whole object with a
 * shared Gson, and a Creator given the concrete class parses it back. Each subclass needs its own
 * @JvmField CREATOR, or Android cannot unparcel it.
 */
package com.garrilix.common.model.scan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/** Parcels a bean as its JSON: the scan models travel between pages in a Bundle this way. */
abstract class JsonParcelable : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(gson.toJson(this))
    }

    /** Reads back the beans of one class that [JsonParcelable.writeToParcel] wrote. */
    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = gson.fromJson(source.readString(), type)

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> = java.lang.reflect.Array.newInstance(type, size) as Array<T?>
    }

    companion object {
        internal val gson = Gson()
    }
}
