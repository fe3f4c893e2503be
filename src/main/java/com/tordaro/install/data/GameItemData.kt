package com.tordaro.install.data

import android.os.Parcelable
import app.net.GameUtils
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GameItemData(
    val id:String,
    val icon:String,
    val name:String,
    val type:String,
    val size:Long,
    val tags:String,
    val path:String?,
    val introduction:String,
    val version:String
):Parcelable
{
    // Marked as ignored for parceling, so a copy restored from a Parcel starts with status 0.
    @IgnoredOnParcel
    var status:Int=0

    fun toDownloadData(): downloaddata {
        var data= downloaddata()
        data.name=this.name
        data.img=this.icon
        data.downurl=this.path
        data.downtype=1
        data.filesize= GameUtils.formatSize(this.size)
        // Takes the text after the last dot, e.g. "x/y.apk" gives "apk". With no dot, the whole
        // path is used. A null path appends "null".
        data.filetype="类型："+this.path?.substring(this.path.lastIndexOf('.') + 1)
        data.gameid=this.id
        data.type=this.type
        data.tags=this.tags
        data.introduction=this.introduction
        data.android_version=this.version
        return data
    }

}
