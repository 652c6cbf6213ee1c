/*
 * Writes safe-parcel blocks: a header int of 0xFFFF and the field id, then the byte size, which
 * finishVariableData fills in from the start that beginVariableData returned.
 */
package parcelwriter

import android.os.Bundle
import android.os.Parcel

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

object ParcelWriter {
    fun beginVariableData(parcel: Parcel, id: Int): Int {
        parcel.writeInt(-0x10000 or id)
        parcel.writeInt(0)
        return parcel.dataPosition()
    }

    fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle) {
        SafeParcelWriter.writeBundle(parcel, id, bundle, false)
    }

    fun finishVariableData(parcel: Parcel, start: Int) {
        SafeParcelWriter.finishObjectHeader(parcel, start)
    }
}
