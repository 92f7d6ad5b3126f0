/*
 * Maps each hadith markup tag name to a color resource, and looks an entry up by its exact tag
 * name.
 */
package org.valrito.hadith.presentation.contents.hadith.parser

import org.valrito.noorhadith.R

/**
 * Both properties are declared var, so any code can change an entry's name or color, and the
 * change affects every later lookup.
 */
enum class HadithXmlTag(var tagName: String, var color: Int) {
    Hadith("Hadith", R.color.black),
    Document("Document", R.color.hadith_document_tag),
    Narrator("Narrator", R.color.hadith_narrator_tag),
    Exporter("Exporter", R.color.hadith_exporter_tag),
    Innocent("Innocent", R.color.hadith_innocent_tag),
    Ayah("Ayah", R.color.hadith_ayah_tag),
    WordIndex("WordIndex", R.color.black),
    AyahAddress("AyahAddress", R.color.black),
    Angel("Angel", R.color.black),
    Prophet("Prophet", R.color.hadith_prophet_tag),
    Person("Person", R.color.hadith_person_tag),
    Place("Place", R.color.hadith_place_tag),
    Time("Time", R.color.black),
    Tribe("Tribe", R.color.black),
    Sureh("Sureh", R.color.hadith_surah_tag),
    Poem("Poem", R.color.black),
    Hemistich("Hemistich", R.color.black),
    Religion("Religion", R.color.black),
    InnocentArticle("InnocentArticle", R.color.black),
    SubHadith("SubHadith", R.color.black),
    SubCertificate("SubCertificate", R.color.black),
    Book("Book", R.color.hadith_book_tag),
    Communication("Communication", R.color.black),
    Science("Science", R.color.black),
    Differentiation("Differentiation", R.color.black),
    Event("Event", R.color.black),
    NonProphetText("NonProphetText", R.color.black),
    OfNonParty("OfNonParty", R.color.black),
    HadithQael("HadithQael", R.color.black),
    VariantReadings("VariantReadings", R.color.black),
    /**
     * This is the only tag whose name starts with a lowercase letter, so only "em" matches it and
     * "EM" does not.
     */
    EM("em", R.color.search_highlight);

    companion object {
        /**
         * Scans the entries in declaration order and returns the first one whose tagName equals
         * the given name exactly, case included. Unknown names return null, so callers must handle
         * tags that are not listed here.
         */
        fun fromTagName(name: String): HadithXmlTag? {
            for (p in values()) {
                if (p.tagName == name) {
                    return p
                }
            }
            return null;
        }
    }
}
