/*
 * One-method callback through which tapped article rows hand their url to the host.
 */
package org.valrito.hadith.presentation.contents.hadith

/**
 * Implemented by a fragment that can show an article from its url, as the article rows ask when
 * tapped.
 */
interface IHadithFragmentsFactory {
    fun showArticle(url: String)
}
