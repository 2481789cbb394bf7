/*
 * Replaces every '/' with '-', e.g. "a/b/c" becomes "a-b-c".
 */
package app.text.path

fun toDashPath(filePath: String): String {
    return filePath.replace("/", "-")
}
