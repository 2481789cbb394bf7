/*
 * Declares a class with no members, whose instances are equal only by identity.
 */
package app.concurrent

class EmptyMarker
