package org.valrito.hadith.repository.temporary

/**
 *
 * TemporaryCacheRepository class will store data in a temporary cache.
 */

class TemporaryCacheRepository  : ITemporaryCacheRepository
