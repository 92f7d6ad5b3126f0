/*
 * Empty class that HadithXmlParser instantiates on each parse2 call.
 */
package org.valrito.hadith.presentation.contents.hadith.parser

class XmlDomParser
