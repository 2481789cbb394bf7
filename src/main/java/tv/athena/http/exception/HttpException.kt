/*
 * Carries an HTTP status code along with an exception's message.
 */
package tv.athena.http.exception

class HttpException(val code: Int, message: String) : Exception(message)
