package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.valrito.hadith.BuildConfig
import org.valrito.hadith.presentation.contents.hadith.SharedServer

/**
 * A search through the app's repository goes to the content server (here the stand-in with its data
 * file stubs/server/hadiths.json) and returns the hadiths whose text holds the phrase.
 */
@RunWith(RobolectricTestRunner::class)
class HadithRepository2SearchTest {

    @Before
    fun setUp() {
        // the content client keeps the base URL it is first built with: one stand-in for all tests
        SharedServer.setUp()
    }

    @After
    fun tearDown() {
        BuildConfig.server = null
    }

    @Test
    fun searchReturnsTheHadithsThatHoldThePhrase() {
        val repository = HadithRepository2.getInstance()

        val all = repository.searchHadiths(FullSearchFiltersInput(text = "طلب العلم فريضة"), false)
        assertTrue(all.message, all.isSuccess)
        assertEquals(3L, all.data!!.count)
        assertEquals(listOf(1002L, 1007L, 1009L), all.data!!.resultList!!.map { it.hadithId })

        // the book filter the search screen sends keeps the hadiths of that source only
        val inBook = repository.searchHadiths(FullSearchFiltersInput(text = "طلب العلم فريضة", bookList = listOf(2L)), false)
        assertEquals(listOf(1007L), inBook.data!!.resultList!!.map { it.hadithId })
    }
}
