/*
 * Holds the link-lookup reply that Gson fills from JSON: the base response fields plus an optional
 * LinkData, whose fields are mapped from the server keys by @SerializedName. LinkData compares,
 * hashes and prints using all seven of its fields.
 */
package com.ai.fly.utils.link

import androidx.annotation.Keep
import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

@Keep
class LinkRsp : BasicRestResponse() {
    /**
     * Stays null when the reply carries no data object, and savePrivacyVersion checks for that
     * before reading any link field.
     */
    var data: LinkData? = null

    class LinkData {

        @SerializedName("id")
        var linkId: String? = null

        @SerializedName("app")
        var appName: String? = null

        @SerializedName("url")
        var linkUrl: String? = null

        @SerializedName("mark")
        var mark: String? = null

        @SerializedName("create_time")
        var createTime: String? = null

        @SerializedName("update_time")
        var updateTime: String? = null

        /**
         * This is nullable, so the privacy check sees three states: only true lets a new version
         * be saved, while false and null both skip it.
         */
        @SerializedName("show_agreements")
        var showAgreements: Boolean? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LinkData) return false

            // Kotlin != on nullable fields is null-safe, so two nulls count as equal and a null
            // against a value does not.
            if (linkId != other.linkId) return false
            if (appName != other.appName) return false
            if (linkUrl != other.linkUrl) return false
            if (mark != other.mark) return false
            if (createTime != other.createTime) return false
            if (updateTime != other.updateTime) return false
            if (showAgreements != other.showAgreements) return false

            return true
        }

        override fun hashCode(): Int {
            // Mixes the same seven fields in the same order, using multiplier 31 and 0 for null,
            // so equal objects hash alike; all-null data hashes to 0.
            var result = linkId?.hashCode() ?: 0
            result = 31 * result + (appName?.hashCode() ?: 0)
            result = 31 * result + (linkUrl?.hashCode() ?: 0)
            result = 31 * result + (mark?.hashCode() ?: 0)
            result = 31 * result + (createTime?.hashCode() ?: 0)
            result = 31 * result + (updateTime?.hashCode() ?: 0)
            result = 31 * result + (showAgreements?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "GetLink(id=$linkId, app=$appName, url=$linkUrl, mark=$mark," +
                    " createTime=$createTime, updateTime=$updateTime, showAgreements=$showAgreements)"
        }


    }
}
