/*
 * Pairs a bucket name, by default "ALBUM", with a mutable image list.
 */
package app.album

class AlbumInfo(var bucketName: String = "ALBUM", var imageList: MutableList<String> = arrayListOf())
