package tv.athena.http.api

import tv.athena.http.api.callback.IProgressListener

/** A request whose body is sent with progress reports. */
interface IUpLoadRequest<T> : IRequest<T> {

    fun setProgressListener(progressListener: IProgressListener): IUpLoadRequest<T>
}
