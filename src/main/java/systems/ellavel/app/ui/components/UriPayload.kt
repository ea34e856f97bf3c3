/*
 * Carries raw content bytes together with their name and MIME type.
 */
package systems.ellavel.app.ui.components

internal class UriPayload(val bytes: ByteArray, val name: String, val mime: String)
