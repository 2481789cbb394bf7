/*
 * Eight-parameter function type that declares no invoke, so no lambda converts to it.
 */
package functional

interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> : Function<R>
