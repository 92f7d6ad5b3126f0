package org.valrito.hadith.repository.local

import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.valrito.account.INoorAccount
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.service.ServiceCompact
import unnamed.Hadith

/**
 * The app's main database: a hadith is stored and read back, a shelf is saved through
 * ServiceCompact, and signing out (HadithApp's account listener with no credentials) empties the
 * tables.
 */
@RunWith(RobolectricTestRunner::class)
class DataProviderTest {

    @Test
    fun storesHadithAndSignOutEmptiesTables() {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val hadith = Hadith().apply {
            id = 9001L
            hadithId = 9001L
            text = "<p>إِنَّمَا الأَعْمَالُ بِالنِّيَّاتِ</p>"
            cacheType = CacheType.VISITED.value
        }
        assertTrue(provider.saveHadith(hadith))

        val stored = provider.getHadithByHadithId(9001L)!!
        assertEquals(hadith.text, stored.text)
        val service = ServiceCompact.getInstance()
        assertTrue(service.saveShelf(Shelf(77L, "shelf")).isSuccess)
        assertTrue(service.localRepository.getShelves().data!!.any { it.id == 77L })

        // signed out: the account listener clears the main database
        EventBus.getDefault().post(INoorAccount.AccountChanged(null))
        assertNull(provider.getHadithByHadithId(9001L))
    }
}
