/*
 * Marker interface with no members, implemented by TemporaryCacheRepository.
 */
package org.valrito.hadith.repository.temporary

interface ITemporaryCacheRepository
