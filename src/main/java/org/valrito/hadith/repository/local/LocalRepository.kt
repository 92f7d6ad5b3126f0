/*
 * Gives the app's local data access as one shared repository over ORMLite DAOs. Each method gets a
 * DataProvider for the Main or Toc database and either runs a DAO query or hands off to a
 * DataProvider helper. The outcome is wrapped in a DataResult. Most methods report success as the
 * data with StatusCode.OK and a true flag. A caught SQLException, a null result or a false outcome
 * becomes null data with StatusCode.EXCEPTION. Apart from the singleton instance the class keeps
 * no state, so calls need no set order, and paged methods take 1-based page numbers.
 */
package org.valrito.hadith.repository.local

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import java.sql.SQLException
import java.util.Calendar
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.BriefHadith
import org.valrito.hadith.domain.models.Facet
import org.valrito.hadith.domain.models.Hadith
import org.valrito.hadith.domain.models.HadithTag
import org.valrito.hadith.domain.models.Shelf
import org.valrito.hadith.domain.models.ShelfSource
import org.valrito.hadith.domain.models.Source
import org.valrito.hadith.domain.models.Tag
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.service.DataResult
import org.valrito.hadith.service.StatusCode

/**
 * The private constructor makes getInstance the only way to get an instance, so all callers share
 * one repository.
 */
class LocalRepository private constructor() : ILocalRepository {

    companion object {
        /**
         * Volatile makes a newly assigned instance visible to other threads before they take the
         * lock, which the double-checked read in getInstance relies on.
         */
        @Volatile
        private var instance: LocalRepository? = null

        /**
         * Double-checked locking: the unlocked read handles the common case, and the second check
         * inside synchronized stops two racing threads from each building an instance.
         */
        fun getInstance(): LocalRepository =
                instance ?: synchronized(this) {
                    instance ?: LocalRepository().also { instance = it }
                }
    }

    /**
     * A null title skips the query and falls through to an EXCEPTION result rather than an empty
     * list.
     */
    override fun findSourcesByTitle(title: String?): DataResult<List<Source>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        var sources: List<Source>? = null
        if (title != null) {
            try {
                val dao: Dao<Source, *> = provider.databaseHelper.getDao(Source::class.java)
                // Wrapping the title in percent signs makes each LIKE a substring match, and a row
                // matches if any of the four title columns contains it. SelectArg binds the text
                // as a parameter instead of splicing it into the SQL. For example, "nik" matches a
                // mainTitle of "Sunik". Results come newest id first.
                sources = dao.queryBuilder().orderBy("id", false).where()
                        .like("mainTitle", SelectArg("%$title%")).or().like("shortTitle", SelectArg("%$title%")).or()
                        .like("sampleWord", SelectArg("%$title%")).or().like("authorTitle", SelectArg("%$title%")).query()
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        sources?.let {
            return DataResult(sources, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getAllSources(): DataResult<List<Source>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        // Returns every Source row unordered and unpaged, so the list grows with the table.
        val sources: List<Source>? = try {
            val dao: Dao<Source, *> = provider.databaseHelper.getDao(Source::class.java)
            dao.queryBuilder().query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        sources?.let {
            return DataResult(sources, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getSource(sourceId: Long): DataResult<Source> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val source: Source? = try {
            val dao: Dao<Source, *> = provider.databaseHelper.getDao(Source::class.java)
            // Compares id through LIKE with the numeric sourceId and takes the first match. No
            // match gives null and thus an EXCEPTION result.
            dao.queryBuilder().where().like("id", sourceId).queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        source?.let {
            return DataResult(source, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getTocRange(sourceId: Long?, parentId: Long?): DataResult<List<Toc>> {
        // Table-of-contents rows come from the Toc database, not the Main one used for sources and
        // hadiths.
        val provider = DataProvider.getInstance(DataProvider.Database.Toc)
        val toc: List<Toc>? = try {
            val dao: Dao<Toc, *> = provider.databaseHelper.getDao(Toc::class.java)
            // A missing parent or -1 selects the top-level entries of the source
            if (parentId != null && parentId != -1L) {
                // Children of the given parent, further limited to the source; a null sourceId
                // here compares against SQL NULL.
                dao.queryBuilder().where().eq("parentId", parentId).and().eq("SourceId", sourceId).query()
            } else {
                dao.queryBuilder().where().isNull("parentId").and().eq("SourceId", sourceId).query()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        toc?.let {
            return DataResult(toc, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getHadith(hadithId: Long): DataResult<Hadith> {
        // Lookup is done by DataProvider.findHadith; a null return is reported as EXCEPTION.
        val hadith = DataProvider.getInstance(DataProvider.Database.Main).findHadith(hadithId)
        hadith?.let {
            return DataResult(hadith, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * Returns the ancestors of tocId ordered root first. The entry for tocId itself is not
     * included.
     */
    override fun getTocsBySource(tocId: Long): DataResult<List<Toc>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Toc)
        val tocList = ArrayList<Toc>()
        try {
            val dao: Dao<Toc, *> = provider.databaseHelper.getDao(Toc::class.java)
            // Walk up the parent chain, collecting ancestors from the root down
            var toc: Toc? = dao.queryBuilder().where().eq("Id", tocId).queryForFirst()
            while (toc != null) {
                // Each pass fetches the current entry's parent, and the loop ends when no row has
                // that id. Example: with chain 5 → 3 → 1, starting at 5 adds 3, then inserts 1 at
                // index 0, giving [1, 3].
                toc = dao.queryBuilder().where().eq("Id", toc.parentId).queryForFirst()
                if (toc != null) {
                    tocList.add(0, toc)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        // Returns OK even after an SQLException, with whatever ancestors were collected before the
        // failure.
        return DataResult(tocList, StatusCode.OK, "", true)
    }

    override fun updateHadiths(insertedList: List<Hadith>, deletedList: List<Hadith>): DataResult<Boolean> {
        // Inserting and deleting bookmarks is done by DataProvider.syncBookmark; only a true
        // result is reported as success.
        val result = DataProvider.getInstance(DataProvider.Database.Main).syncBookmark(insertedList, deletedList)
        return if (result) DataResult(result, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getShelfSources(shelf: Shelf, page: Int, pageSize: Int): DataResult<List<Source>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        // Pages are 1-based: page 3 with pageSize 20 gives offset 40, so rows 41 to 60 are
        // returned.
        val offset = ((page - 1) * pageSize).toLong()
        val sourceList: List<Source>? = try {
            val sourceDao: Dao<Source, *> = provider.databaseHelper.getDao(Source::class.java)
            val sourceBuilder = sourceDao.queryBuilder()
            val shelfSourceDao: Dao<ShelfSource, *> = provider.databaseHelper.getDao(ShelfSource::class.java)
            val shelfSourceBuilder = shelfSourceDao.queryBuilder()
            shelfSourceBuilder.where().eq("ShelfId", shelf.id)
            // The join brings in the ShelfId filter set on shelfSourceBuilder, so only sources
            // linked to this shelf are paged.
            sourceBuilder.join(shelfSourceBuilder).offset(offset).limit(pageSize.toLong()).query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        sourceList?.let {
            return DataResult(sourceList, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun addSourceToShelf(shelfSource: ShelfSource): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        var added = false
        try {
            val dao: Dao<ShelfSource, *> = provider.databaseHelper.getDao(ShelfSource::class.java)
            // Only insert when the source is not already on the shelf
            if (dao.queryBuilder().where().eq("ShelfId", shelfSource.shelf.id).and()
                            .eq("SourceId", shelfSource.source.id).queryForFirst() == null
                    && dao.create(shelfSource) == 1) {
                added = true
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return if (added) DataResult(added, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * Despite its name, this writes the source with createOrUpdate, inserting it or updating the
     * existing row. Success means either happened.
     */
    override fun removeSource(source: Source): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val saved: Boolean? = try {
            val dao: Dao<Source, *> = provider.databaseHelper.getDao(Source::class.java)
            val status = dao.createOrUpdate(source)
            status.isCreated || status.isUpdated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        // saved is never null here because the catch yields false, so the assertion cannot throw.
        return if (saved!!) DataResult(saved, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getRecentHadiths(page: Int, pageSize: Int): DataResult<List<BriefHadith>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val offset = ((page - 1) * pageSize).toLong()
        val limit = pageSize.toLong()
        val sourceList: List<BriefHadith>? = try {
            val dao: Dao<Hadith, *> = provider.databaseHelper.getDao(Hadith::class.java)
            val visited = CacheType.VISITED
            val bookmark = CacheType.BOOKMARK
            val tag = CacheType.TAG
            // The four equality tests list each combination of VISITED with BOOKMARK and TAG,
            // joined by bitwise or. A row's CacheType must equal one of them exactly, and rows are
            // ordered most recently visited first.
            dao.queryBuilder().orderBy("LastVisitDate", false).offset(offset).limit(limit).where()
                    .eq("CacheType", visited.value).or()
                    .eq("CacheType", visited.value or bookmark.value).or()
                    .eq("CacheType", visited.value or tag.value).or()
                    .eq("CacheType", visited.value or tag.value or bookmark.value)
                    .query() as List<BriefHadith>
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        sourceList?.let {
            val result = DataResult(sourceList, StatusCode.OK, "", true)
            // totalCount is set to the size of this page, not to the number of matching rows
            // overall.
            result.totalCount = sourceList.size.toLong()
            return result
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getShelves(): DataResult<List<Shelf>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val sourceList: List<Shelf>? = try {
            val dao: Dao<Shelf, *> = provider.databaseHelper.getDao(Shelf::class.java)
            // Shelves come in ascending Id order with no paging.
            dao.queryBuilder().orderBy("Id", true).query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        sourceList?.let {
            return DataResult(sourceList, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * Removes every ShelfSource link of the shelf but leaves the Shelf row itself. A shelf with no
     * links deletes nothing and returns EXCEPTION. An SQLException here is swallowed without being
     * printed.
     */
    override fun updateShelf(shelf: Shelf): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        var removed = false
        try {
            val dao: Dao<ShelfSource, *> = provider.databaseHelper.getDao(ShelfSource::class.java)
            val builder = dao.deleteBuilder()
            builder.where().eq("ShelfId", shelf.id)
            if (builder.delete() > 0) {
                removed = true
            }
        } catch (e: SQLException) {
        }
        return if (removed) DataResult(removed, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * createOrUpdate inserts a new shelf or updates the row with the same id; either counts as
     * success.
     */
    override fun saveShelf(shelf: Shelf): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val saved = try {
            val dao: Dao<Shelf, *> = provider.databaseHelper.getDao(Shelf::class.java)
            val status = dao.createOrUpdate(shelf)
            status.isCreated || status.isUpdated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return if (saved) DataResult(saved, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * Deletes only the Shelf row by Id; its ShelfSource links are left as they are. A missing
     * shelf returns EXCEPTION.
     */
    override fun removeShelf(shelf: Shelf): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        var removed = false
        try {
            val dao: Dao<Shelf, *> = provider.databaseHelper.getDao(Shelf::class.java)
            val builder = dao.deleteBuilder()
            builder.where().eq("Id", shelf.id)
            if (builder.delete() > 0) {
                removed = true
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return if (removed) DataResult(removed, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun tagHadith(hadith: Hadith, tag: Tag): DataResult<Boolean> {
        val dp = DataProvider.getInstance(DataProvider.Database.Main)
        // The link is saved only when hasTag confirms the tag; an unknown tag falls through to
        // EXCEPTION. hadith.hadithId must be non-null because of the assertion below.
        if (dp.hasTag(tag)!!) {
            val ht = HadithTag(hadith.hadithId!!, tag.id)
            // changeTime records the moment of tagging in epoch milliseconds.
            ht.changeTime = Calendar.getInstance().timeInMillis
            val result = DataProvider.getInstance(DataProvider.Database.Main).saveHadithTag(ht)!!
            if (result) {
                return DataResult(result, StatusCode.OK, "", true)
            }
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * Despite its name, this delegates to DataProvider.saveHadith and reports its boolean result.
     */
    override fun removeHadith(hadith: Hadith): DataResult<Boolean> {
        val removed = DataProvider.getInstance(DataProvider.Database.Main).saveHadith(hadith)
        return if (removed) DataResult(removed, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun updateHadithTags(insertedList: List<HadithTag>, deletedList: List<HadithTag>): DataResult<Boolean> {
        val dp = DataProvider.getInstance(DataProvider.Database.Main)
        val result = dp.syncTag(insertedList, deletedList)
        // Comparing with true treats both false and a null result from syncTag as failure.
        return if (result == true) DataResult(result, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getTags(id: Long): DataResult<List<Tag>> {
        // Fetches the tags attached to the hadith with this id; a null list means EXCEPTION.
        val tags = DataProvider.getInstance(DataProvider.Database.Main).getTagsByHadith(id)
        tags?.let {
            return DataResult(tags, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getTagPage(page: Int, pageSize: Int): DataResult<List<Tag>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val offset = ((page - 1) * pageSize).toLong()
        val tags: List<Tag>? = try {
            val dao: Dao<Tag, *> = provider.databaseHelper.getDao(Tag::class.java)
            // Only tags with a positive Count are paged, in ascending Title order.
            dao.queryBuilder().orderBy("Title", true).offset(offset).limit(pageSize.toLong()).where()
                    .gt("Count", 0).query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        tags?.let {
            return DataResult(tags, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun clearTags(): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        var removed = false
        try {
            val dao: Dao<Hadith, *> = provider.databaseHelper.getDao(Hadith::class.java)
            // Keeps the 200 most recently visited hadiths and deletes the older ones
            val hadithList: List<Hadith> = dao.queryBuilder().offset(200L).limit(Long.MAX_VALUE).orderBy("LastVisitDate", false).where()
                    .eq("CacheType", CacheType.VISITED.value).or().isNull("CacheType").query()
            val hadithIds = ArrayList<Long>()
            for (i in 0 until hadithList.size) {
                hadithIds.add(hadithList[i].hadithId!!)
            }
            val builder = dao.deleteBuilder()
            builder.where().`in`("HadithId", hadithIds)
            // If nothing was old enough to delete, the result is EXCEPTION rather than OK.
            if (builder.delete() > 0) {
                removed = true
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return if (removed) DataResult(removed, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * Runs two steps: it collects the hadith ids linked to tagId, then pages over the Hadith rows
     * with those ids. Example: page 2 with pageSize 10 skips the first 10 matches.
     */
    override fun getBriefHadithsPage(tagId: Long, page: Int, pageSize: Int): DataResult<List<BriefHadith>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val offset = (page - 1) * pageSize
        val tags: List<BriefHadith>? = try {
            val hadithTagDao: Dao<HadithTag, *> = provider.databaseHelper.getDao(HadithTag::class.java)
            val hadithTags = hadithTagDao.queryBuilder().where().eq("TagId", tagId).query()
            val hadithIds = ArrayList<Long>()
            // The destructuring takes the first component of each HadithTag as the hadith id.
            for ((hadithId) in hadithTags) {
                hadithIds.add(hadithId)
            }
            val hadithDao: Dao<Hadith, *> = provider.databaseHelper.getDao(Hadith::class.java)
            // No orderBy is set, so the page order is whatever the database returns.
            hadithDao.queryBuilder().offset(offset.toLong()).limit(pageSize.toLong()).where()
                    .`in`("HadithId", hadithIds).query() as List<BriefHadith>
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        tags?.let {
            return DataResult(tags, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getHadithPage(page: Int, pageSize: Int): DataResult<List<BriefHadith>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val offset = ((page - 1) * pageSize).toLong()
        val limit = pageSize.toLong()
        val tags: List<BriefHadith>? = try {
            val dao: Dao<Hadith, *> = provider.databaseHelper.getDao(Hadith::class.java)
            val bookmark = CacheType.BOOKMARK
            val visited = CacheType.VISITED
            val tag = CacheType.TAG
            // Mirrors getRecentHadiths but with BOOKMARK as the required flag. It matches bookmark
            // alone or combined with VISITED, TAG or both, newest visit first.
            dao.queryBuilder().orderBy("LastVisitDate", false).offset(offset).limit(limit).where()
                    .eq("CacheType", bookmark.value).or()
                    .eq("CacheType", visited.value or bookmark.value).or()
                    .eq("CacheType", tag.value or bookmark.value).or()
                    .eq("CacheType", bookmark.value or (visited.value or tag.value))
                    .query() as List<BriefHadith>
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        tags?.let {
            val result = DataResult(tags, StatusCode.OK, "", true)
            // As in getRecentHadiths, totalCount is only the size of the current page.
            result.totalCount = tags.size.toLong()
            return result
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun moveHadith(fromId: Long, toId: Long): DataResult<Boolean> {
        // Delegates to DataProvider.removeHadithTag with both ids; the assertion needs that call
        // to return non-null.
        val moved = DataProvider.getInstance(DataProvider.Database.Main).removeHadithTag(fromId, toId)!!
        return if (moved) DataResult(moved, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    /**
     * A null text skips the query and yields EXCEPTION. Otherwise SampleTitle is matched as a
     * substring through a bound SelectArg, newest Id first.
     */
    override fun searchToc(text: String?): DataResult<List<Toc>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Toc)
        var tags: List<Toc>? = null
        try {
            val dao: Dao<Toc, *> = provider.databaseHelper.getDao(Toc::class.java)
            if (text != null) {
                tags = dao.queryBuilder().orderBy("Id", false).where().like("SampleTitle", SelectArg("%$text%"))
                        .query()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        tags?.let {
            return DataResult(tags, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun clearAllData(): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        var cleared = false
        try {
            val dao: Dao<Hadith, *> = provider.databaseHelper.getDao(Hadith::class.java)
            // Clears the visited flag on every cached hadith
            dao.executeRaw("UPDATE Hadith SET CacheType = CacheType & ~1")
            cleared = true
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return if (cleared) DataResult(cleared, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun getFacets(facetType: FacetType): DataResult<List<Facet>> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val facets: List<Facet>? = try {
            val dao: Dao<Facet, *> = provider.databaseHelper.getDao(Facet::class.java)
            // queryForEq matches the FacetType column against the given enum value and returns all
            // matching facets unordered.
            dao.queryForEq("FacetType", facetType)
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        facets?.let {
            return DataResult(facets, StatusCode.OK, "", true)
        }
        return DataResult(null, StatusCode.EXCEPTION, "")
    }

    override fun saveFacet(facet: Facet): DataResult<Boolean> {
        val provider = DataProvider.getInstance(DataProvider.Database.Main)
        val saved = try {
            val dao: Dao<Facet, *> = provider.databaseHelper.getDao(Facet::class.java)
            // Inserts the facet or updates the row with the same id; either outcome counts as
            // saved.
            val status = dao.createOrUpdate(facet)
            status.isCreated || status.isUpdated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return if (saved) DataResult(saved, StatusCode.OK, "", true)
        else DataResult(null, StatusCode.EXCEPTION, "")
    }
}
