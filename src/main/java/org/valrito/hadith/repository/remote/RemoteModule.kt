/*
 * Declares an empty internal class with no members or behaviour.
 */
package org.valrito.hadith.repository.remote

internal class RemoteModule
