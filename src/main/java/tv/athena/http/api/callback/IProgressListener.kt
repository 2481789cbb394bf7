package tv.athena.http.api.callback

interface IProgressListener {

    /** [total] is -1 when the body's length is unknown. */
    fun onProgressChange(total: Long, written: Long)
}
