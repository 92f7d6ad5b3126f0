/*
 * Captures List<Toc> as a runtime type so Gson can parse the header path.
 */
package org.valrito.hadith.presentation.contents.search

import com.google.gson.reflect.TypeToken
import org.valrito.hadith.domain.models.Toc

class TocListType internal constructor() : TypeToken<List<Toc>>() {}
