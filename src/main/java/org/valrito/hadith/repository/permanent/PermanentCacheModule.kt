/*
 * Declares an empty class with no members or constructor parameters.
 */
package org.valrito.hadith.repository.permanent

class PermanentCacheModule
