/*
 * Carries the fields of one billing request: sku, source and ad ids, strategies, currency, amount,
 * a request code, an optional subscription-style flag and extra order data. It implements
 * Parcelable so it can travel inside a Parcel.
 */
package mt.service.billing

import android.os.Parcel
import android.os.Parcelable

data class BillingIntent(val sku : String,
                         val from : String,
                         val adFrom : String,
                         val biid : String,
                         val blStrategy : String,
                         val dispatchID : String,
                         val strategy : String,
                         val adID : String,
                         val currency : String,
                         val amount : String,
                         val blChId : String,
                         val requestCode : Int,
                         val firstSubscriptionStyle : Boolean?,
                         val orderData: HashMap<String, String>): Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them: eleven strings, the Int request
     * code, the nullable Boolean, then the map. A change to either side must be mirrored in the
     * other, or later values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
        parcel.readSerializable() as HashMap<String, String>
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sku)
        parcel.writeString(from)
        parcel.writeString(adFrom)
        parcel.writeString(biid)
        parcel.writeString(blStrategy)
        parcel.writeString(dispatchID)
        parcel.writeString(strategy)
        parcel.writeString(adID)
        parcel.writeString(currency)
        parcel.writeString(amount)
        parcel.writeString(blChId)
        parcel.writeInt(requestCode)
        // writeValue is used so a null flag survives the round trip; readValue gives back either
        // null or a Boolean.
        parcel.writeValue(firstSubscriptionStyle)
        // The map is written as one Serializable object, so the reader gets a rebuilt HashMap
        // rather than the same instance.
        parcel.writeSerializable(orderData)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BillingIntent> = object : Parcelable.Creator<BillingIntent> {
            override fun createFromParcel(parcel: Parcel): BillingIntent {
                return BillingIntent(parcel)
            }

            override fun newArray(size: Int): Array<BillingIntent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
