package tv.athena.util

/**
 * A value of one of two types: [Left] (by convention a failure) or [Right] (a success).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()

    data class Right<out R>(val b: R) : Either<Nothing, R>()

    fun <R> right(b: R): Right<R> = Right(b)
}
