/*
 * Reads the bundle classes back from a parcel, the class picked by id: 24 RestoreRequest,
 * 25 RestoreResponse, 26 SaveRequest, 27 SaveResponse. The block's header must carry field id
 * 20293; the bundle is field 1, the block's only field, as ParcelWriter writes it.
 */
package creators

import android.os.Parcel
import android.os.Parcelable

import bundles.RestoreRequest
import bundles.RestoreResponse
import bundles.SaveRequest
import bundles.SaveResponse

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

import safeparcel.AbstractSafeParcelable

class ParcelCreator(val id: Int) : Parcelable.Creator<AbstractSafeParcelable> {

    override fun createFromParcel(parcel: Parcel): AbstractSafeParcelable {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        val bundle = SafeParcelReader.createBundle(parcel, SafeParcelReader.readHeader(parcel))
        SafeParcelReader.ensureAtEnd(parcel, end)
        return when (id) {
            24 -> RestoreRequest(bundle)
            25 -> RestoreResponse(bundle)
            26 -> SaveRequest(bundle)
            else -> SaveResponse(bundle)
        }
    }

    override fun newArray(size: Int) = arrayOfNulls<AbstractSafeParcelable>(size)
}
