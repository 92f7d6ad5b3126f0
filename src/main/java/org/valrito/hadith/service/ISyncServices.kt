package org.valrito.hadith.service

import org.valrito.hadith.domain.models.FacetsList

/**
 * this is contract of synchronize server data with local.
 */
interface ISyncServices {

	/*
        * sync application tags with server
        */
	fun syncTags() : Boolean

	/*
        * sync application bookmarks with server
        */
	fun syncBookmarks() : Boolean

	/*
        * sync application facets with server
        */
	fun syncFacets() : DataResult<FacetsList>
}
