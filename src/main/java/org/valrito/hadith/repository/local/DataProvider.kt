/*
 * Wraps two ORMLite-backed SQLite files behind one class: a writable main database holding
 * shelves, sources, facets, cached hadiths and tags, and a table-of-contents database copied from
 * app assets. getInstance keeps one lazily built instance per Database value, and the constructor
 * picks the file and, for the main file, creates its tables on first open. Most methods fetch a
 * DAO from databaseHelper, run one query or write, and turn a SQLException into false or null
 * instead of throwing. The bookmark and tag sync methods wrap several such single-row writes in
 * one transaction, with one method set over HadithDetail and HadithTag and a parallel set over the
 * domain models, sharing the same tables.
 */
package org.valrito.hadith.repository.local

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.misc.TransactionManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

import java.io.File
import java.sql.SQLException
import java.util.Calendar
import java.util.concurrent.Callable

import org.valrito.hadith.config.GsonSettings
import org.valrito.hadith.domain.enums.CacheType
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.Toc
import org.valrito.hadith.presentation.management.HadithApp
import org.valrito.util.TextUtils

import unnamed.AppFiles
import unnamed.AssetCopier
import unnamed.DatabaseHelper
import unnamed.DebugLogger
import unnamed.Facet
import unnamed.Hadith as HadithDetail
import unnamed.HadithItem
import unnamed.HadithTag
import unnamed.Shelf
import unnamed.ShelfSource
import unnamed.Source
import unnamed.StringUtils2
import org.valrito.hadith.domain.models.Hadith as DomainHadith
import org.valrito.hadith.domain.models.HadithTag as DomainHadithTag
import org.valrito.hadith.domain.models.Tag

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context; the database argument is used only in init to choose the file and
 * callbacks.
 */
class DataProvider private constructor(private val context: Context, database: Database) {

    /**
     * Set in init. For Main it is always assigned; for Toc it is assigned only when
     * prepareTocDatabase succeeds, and lateinit makes any later use of an unassigned helper throw
     * instead of returning a value.
     */
    lateinit var databaseHelper: DatabaseHelper

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var mainInstance: DataProvider? = null
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var tocInstance: DataProvider? = null

        /**
         * Double-checked locking: the first read skips the lock once an instance exists, and the
         * second read inside synchronized stops two threads that both saw null from each building
         * an instance. Both branches lock the same companion object, so building one kind also
         * blocks callers of the other.
         */
        fun getInstance(database: Database): DataProvider {
            return if (database == Database.Main) {
                mainInstance ?: synchronized(this) {
                    // HadithApp.getContext() is asserted non-null, so calling this before the
                    // application context is available throws.
                    mainInstance ?: DataProvider(HadithApp.getContext()!!, database).also { mainInstance = it }
                }
            } else {
                tocInstance ?: synchronized(this) {
                    tocInstance ?: DataProvider(HadithApp.getContext()!!, database).also { tocInstance = it }
                }
            }
        }
    }

    /**
     * Each branch builds a DatabaseHelper over a file in the app files directory at schema version
     * 1; onUpgrade is empty in both, so a version change would run no migration.
     */
    init {
        when (database) {
            Database.Main -> {
                databaseHelper = DatabaseHelper(context,
                        AppFiles.getFilesDir().absolutePath + File.separator + "main.db",
                        1, object : DatabaseHelper.DatabaseCallback {
                    // Runs only when the helper creates the main file, so the tables are built
                    // once; createTableIfNotExists also tolerates tables that already exist.
                    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
                        try {
                            TableUtils.createTableIfNotExists(connectionSource, Source::class.java)
                            TableUtils.createTableIfNotExists(connectionSource, Facet::class.java)
                            // The domain Hadith maps every column of the table (one more than
                            // HadithDetail), so both model sets can read it.
                            TableUtils.createTableIfNotExists(connectionSource, DomainHadith::class.java)
                            TableUtils.createTableIfNotExists(connectionSource, Shelf::class.java)
                            TableUtils.createTableIfNotExists(connectionSource, ShelfSource::class.java)
                            TableUtils.createTableIfNotExists(connectionSource, Tag::class.java)
                            TableUtils.createTableIfNotExists(connectionSource, HadithTag::class.java)
                        } catch (ex: Exception) {
                            // A failure here is only logged, so the helper stays assigned and
                            // later DAO calls meet whatever tables were made before the error.
                            DebugLogger.error("<<<DataProvider>>>", ex.toString())
                        }
                    }

                    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {

                    }
                })
            }
            // The table-of-contents file ships as an asset and gets no tables from onCreate, so it
            // must exist before the helper opens it.
            Database.Toc -> {
                val result = prepareTocDatabase()
                // When the copy fails, databaseHelper stays unassigned for this instance.
                if (result) {
                    databaseHelper = DatabaseHelper(context,
                            AppFiles.getFilesDir().absolutePath + File.separator + "toc2.db",
                            1, object : DatabaseHelper.DatabaseCallback {
                        override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {

                        }

                        override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {

                        }
                    })
                    // Any failure while opening is swallowed; the helper remains assigned either
                    // way.
                    try {
                        // opens the copied database once
                        databaseHelper.writableDatabase
                    } catch (e: Exception) {
                        //ignore
                    }
                }
            }
        }
    }

    /**
     * Clears each table in turn without a transaction, so a SQLException midway returns false
     * while the tables already cleared stay empty. HadithDetail is cleared through its own class,
     * which reaches the same table the domain Hadith maps.
     */
    fun clearAllTables(): Boolean {
        val connectionSource: ConnectionSource = databaseHelper.connectionSource
        val result: Boolean
        result = try {
            TableUtils.clearTable(connectionSource, Source::class.java)
            TableUtils.clearTable(connectionSource, Facet::class.java)
            TableUtils.clearTable(connectionSource, HadithDetail::class.java)
            TableUtils.clearTable(connectionSource, Shelf::class.java)
            TableUtils.clearTable(connectionSource, ShelfSource::class.java)
            TableUtils.clearTable(connectionSource, Tag::class.java)
            TableUtils.clearTable(connectionSource, HadithTag::class.java)
            true
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    /**
     * The || short-circuits: an existing toc2.db is kept as is and the asset is copied only when
     * the file is missing. Returns the copier's result in that case.
     */
    private fun prepareTocDatabase(): Boolean {
        val tocDatabaseFile = File(AppFiles.getFilesDir(), "toc2.db")
        return tocDatabaseFile.exists() || AssetCopier.copyAsset(context, "toc2.db", tocDatabaseFile)
    }

    /**
     * createOrUpdate inserts or updates depending on whether the shelf's id already has a row;
     * either outcome counts as success.
     */
    fun saveShelf(shelf: Shelf): Boolean {
        val result: Boolean = try {
            val dao: Dao<Shelf, Long> = databaseHelper.getDao(Shelf::class.java)
            val status = dao.createOrUpdate(shelf)
            status.isUpdated or status.isCreated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    /**
     * Deletes by the Id column; returns true only when at least one row was removed, so an unknown
     * id gives false. Linked ShelfSource rows are handled separately by deleteShelfSources.
     */
    fun deleteShelf(shelf: Shelf): Boolean {
        var result = false
        try {
            val dao: Dao<Shelf, Long> = databaseHelper.getDao(Shelf::class.java)
            val db = dao.deleteBuilder()
            db.where().eq("Id", shelf.id)
            if (db.delete() > 0) result = true
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * All shelves in ascending Id order; null signals a query error, while an empty list means
     * there are no shelves.
     */
    fun getShelves(): List<Shelf>? {
        val result: List<Shelf>? = try {
            val dao: Dao<Shelf, Long> = databaseHelper.getDao(Shelf::class.java)
            val qb = dao.queryBuilder()
            qb.orderBy("Id", true)
            qb.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Inserts the link only when no row with the same ShelfId and SourceId exists, so a duplicate
     * add returns false and leaves one row. Needs shelfSource.shelf and shelfSource.source to be
     * set, since their ids build the check.
     */
    fun addShelfSource(shelfSource: ShelfSource): Boolean {
        var result = false
        try {
            val dao: Dao<ShelfSource, Long> = databaseHelper.getDao(ShelfSource::class.java)
            val qb = dao.queryBuilder()
            qb.where().eq("ShelfId", shelfSource.shelf.id).and().eq("SourceId", shelfSource.source.id)
            val alreadyThere = qb.queryForFirst()
            if (alreadyThere == null) result = dao.create(shelfSource) == 1
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Removes every link row of the shelf; returns false both when the shelf had no links and when
     * the delete throws.
     */
    fun deleteShelfSources(shelf: Shelf): Boolean {
        var result = false
        try {
            val dao: Dao<ShelfSource, Long> = databaseHelper.getDao(ShelfSource::class.java)
            val sdb = dao.deleteBuilder()
            sdb.where().eq("ShelfId", shelf.id)
            if (sdb.delete() > 0) result = true
        } catch (e: SQLException) {
        }
        return result
    }

    /**
     * Pages are 1-based: page 3 with size 20 gives offset 40 and limit 20, rows 41 to 60. Page 1
     * starts at offset 0.
     */
    fun getShelfSourcesPage(shelf: Shelf, pageNumber: Int, pageSize: Int): List<Source>? {
        val offset = ((pageNumber - 1) * pageSize).toLong()
        val limit = pageSize.toLong()
        val result: List<Source>? = try {
            val sd: Dao<Source, Long> = databaseHelper.getDao(Source::class.java)
            val sqb = sd.queryBuilder()
            val ssd: Dao<ShelfSource, Long> = databaseHelper.getDao(ShelfSource::class.java)
            val ssqb = ssd.queryBuilder()
            ssqb.where().eq("ShelfId", shelf.id)
            // The join limits sources to those linked to the shelf through ShelfSource; offset and
            // limit then apply to the joined source rows.
            sqb.join(ssqb)
            sqb.offset(offset)
            sqb.limit(limit)
            sqb.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * A null or -1 tocId selects the top-level entries of the book (null parentId); any other
     * value selects the direct children of that entry.
     */
    fun getTocs(bookId: Long?, tocId: Long?): List<Toc>? {
        val result: List<Toc>? = try {
            val dao: Dao<Toc, Long> = databaseHelper.getDao(Toc::class.java)
            if (tocId != null && tocId != -1L) {
                dao.queryBuilder().where().eq("parentId", tocId).and().eq("SourceId", bookId).query()
            } else {
                dao.queryBuilder().where().isNull("parentId").and().eq("SourceId", bookId).query()
            }
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * The early return leaves the whole function, so a null keyword yields null without any query.
     * LIKE wildcards in the keyword stay active because it is concatenated into the pattern.
     */
    fun searchTocs(keyword: String?): List<Toc>? {
        val result: List<Toc>? = try {
            val dao: Dao<Toc, Long> = databaseHelper.getDao(Toc::class.java)
            if (keyword == null) return null
            // Newest entries first, by descending Id.
            val queryBuilder = dao.queryBuilder().orderBy("Id", false)
            queryBuilder.where().like("SampleTitle", "%" + keyword + "%").query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Walks parent links upward, inserting each ancestor at the front so the list runs from the
     * root down. The starting entry itself is not added; for an entry whose parent chain is A then
     * B, the result is [B, A] read as root B, then A. The walk stops when a parent lookup finds no
     * row.
     */
    fun getTocPath(tocId: Long): List<Toc> {
        val result: MutableList<Toc> = ArrayList()
        try {
            val dao: Dao<Toc, Long> = databaseHelper.getDao(Toc::class.java)
            var toc: Toc? = dao.queryBuilder().where().eq("Id", tocId).queryForFirst()
            while (toc != null) {
                toc = dao.queryBuilder().where().eq("Id", toc.parentId).queryForFirst()
                if (toc != null)
                    result.add(0, toc)
            }
        } catch (e: SQLException) {
            // An error keeps whatever ancestors were already collected.
            e.printStackTrace()
        }
        return result
    }

    /**
     * A source matches when the key occurs in any of the short title, sample word or author title
     * columns; results come in descending id order.
     */
    fun searchSources(key: String?): List<Source>? {
        if (key == null) return null
        val result: List<Source>? = try {
            val dao: Dao<Source, Long> = databaseHelper.getDao(Source::class.java)
            dao.queryBuilder().orderBy("id", false).where()
                    .like("shortTitle", "%" + key + "%")
                    .or()
                    .like("sampleWord", "%" + key + "%")
                    .or()
                    .like("authorTitle", "%" + key + "%")
                    .query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Returns the first row the id filter matches, or null if none or on error.
     */
    fun getSource(id: Long): Source? {
        val result: Source? = try {
            val dao: Dao<Source, Long> = databaseHelper.getDao(Source::class.java)
            val qb = dao.queryBuilder()
            qb.where().like("id", id)
            qb.queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    fun getSources(): List<Source>? {
        val result: List<Source>? = try {
            val dao: Dao<Source, Long> = databaseHelper.getDao(Source::class.java)
            val qb = dao.queryBuilder()
            qb.query()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Mutates the passed hadith before writing: stamps the current time as its last visit, stores
     * qaelList and tocInfo as Gson JSON strings, and derives pureText by stripping HTML then
     * normalising the text. Null lists and empty text leave the matching stored fields unchanged.
     */
    fun saveHadith(hadith: HadithDetail): Boolean {
        val result: Boolean = try {
            hadith.lastVisitDate = Calendar.getInstance().time
            if (hadith.qaelList != null)
                hadith.qaelString = GsonSettings.gson.toJson(hadith.qaelList)
            if (hadith.tocInfo != null)
                hadith.tocInfoStringList = GsonSettings.gson.toJson(hadith.tocInfo)
            if (!hadith.text.isNullOrEmpty()) {
                hadith.pureText = TextUtils.toPureText(StringUtils2.stripHtml(hadith.text!!))
            }
            val dao: Dao<HadithDetail, Long> = databaseHelper.getDao(HadithDetail::class.java)
            // Insert or update is chosen by the entity id; the call succeeds when either happened.
            val status = dao.createOrUpdate(hadith)
            status.isCreated or status.isUpdated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    /**
     * Returns every facet whose FacetType column equals the given type; null on error.
     */
    fun getFacets(facetType: FacetType): List<Facet>? {
        val result: List<Facet>? = try {
            val dao: Dao<Facet, Long> = databaseHelper.getDao(Facet::class.java)
            dao.queryForEq("FacetType", facetType)
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    fun saveFacet(facet: Facet): Boolean {
        val result: Boolean = try {
            val dao: Dao<Facet, Long> = databaseHelper.getDao(Facet::class.java)
            val status = dao.createOrUpdate(facet)
            status.isUpdated or status.isCreated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    /**
     * Looks up by hadithId, the hadith's own identifier, not the table id; returns the first
     * match.
     */
    fun getHadithByHadithId(hadithId: Long): HadithDetail? {
        val result: HadithDetail? = try {
            val dao: Dao<HadithDetail, Long> = databaseHelper.getDao(HadithDetail::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().eq("hadithId", hadithId)
            queryBuilder.queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Same 1-based paging as the other page methods, newest visit first; the rows are cast to
     * HadithItem, which relies on HadithDetail being a HadithItem.
     */
    fun getVisitedHadiths(pageNumber: Int, pageSize: Int): List<HadithItem>? {
        val result: List<HadithItem>? = try {
            val dao: Dao<HadithDetail, Long> = databaseHelper.getDao(HadithDetail::class.java)
            val offset = (pageNumber - 1) * pageSize
            val qb = dao.queryBuilder().orderBy("LastVisitDate", false).offset(offset.toLong()).limit(pageSize.toLong())
            // Bookmarked rows: the BOOKMARK flag alone or with the TAG flag.
            qb.where().`in`("CacheType", SelectArg(CacheType.BOOKMARK.value), SelectArg(CacheType.BOOKMARK.value or CacheType.TAG.value))
            qb.query() as List<HadithItem>
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Runs both loops inside one transaction. For each added hadith, an existing row with a cache
     * type gains the BOOKMARK bit with its other bits kept; otherwise the incoming object is
     * marked VISITED and BOOKMARK and saved. For each removed hadith that has a row, only the
     * BOOKMARK bit is cleared, so a row flagged BOOKMARK and TAG keeps TAG.
     */
    fun updateBookmarks(added: List<HadithDetail>?, removed: List<HadithDetail>?): Boolean {
        val result: Boolean = try {
            val dao: Dao<HadithDetail, Long> = databaseHelper.getDao(HadithDetail::class.java)
            TransactionManager.callInTransaction(databaseHelper.connectionSource, Callable<Boolean> {
                try {
                    if (added != null) {
                        for (h in added) {
                            val ex = dao.queryBuilder().where().eq("HadithId", h.hadithId).queryForFirst()
                            val cacheType = CacheType.VISITED.value
                            // An existing row whose cacheType is null is handled like a missing
                            // row, so the incoming object is saved with VISITED and BOOKMARK.
                            if (ex != null && ex.cacheType != null) {
                                ex.cacheType = ex.cacheType!! or CacheType.BOOKMARK.value
                                saveHadith(ex)
                            } else {
                                h.cacheType = cacheType or CacheType.BOOKMARK.value
                                saveHadith(h)
                            }
                        }
                    }
                    if (removed != null) {
                        for (h in removed) {
                            val ex = dao.queryBuilder().where().eq("HadithId", h.hadithId).queryForFirst()
                            if (ex != null) {
                                // and with the inverted BOOKMARK mask clears just that bit; the
                                // row stays in the table.
                                ex.cacheType = ex.cacheType!! and CacheType.BOOKMARK.value.inv()
                                saveHadith(ex)
                            }
                        }
                    }
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            })
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    /**
     * All cached hadiths, newest visit first, with the same 1-based paging and no filter on cache
     * type.
     */
    fun getHadiths(pageNumber: Int, pageSize: Int): List<HadithItem>? {
        val result: List<HadithItem>? = try {
            val dao: Dao<HadithDetail, Long> = databaseHelper.getDao(HadithDetail::class.java)
            val offset = (pageNumber - 1) * pageSize
            val qb = dao.queryBuilder()
                    .orderBy("LastVisitDate", false)
                    .offset(offset.toLong())
                    .limit(pageSize.toLong())
            qb.query() as List<HadithItem>
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    /**
     * Inserts or updates by id; the Boolean? return type never carries null here, since errors
     * give false.
     */
    fun saveSource(source: Source): Boolean? {
        val result: Boolean = try {
            val dao: Dao<Source, Long> = databaseHelper.getDao(Source::class.java)
            val status = dao.createOrUpdate(source)
            status.isUpdated or status.isCreated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    fun saveTag(tag: Tag): Boolean? {
        val result: Boolean = try {
            val dao: Dao<Tag, Long> = databaseHelper.getDao(Tag::class.java)
            val status = dao.createOrUpdate(tag)
            status.isUpdated or status.isCreated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
        return result
    }

    /**
     * Creates the hadith-tag link only when the same TagId and HadithId pair is absent. An
     * existing pair counts as success and is left unchanged, so repeated calls create one row.
     */
    fun saveHadithTag(hadithTag: HadithTag): Boolean? {
        var result = true
        try {
            val dao: Dao<HadithTag, Long> = databaseHelper.getDao(HadithTag::class.java)
            val exHadithTag = dao.queryBuilder().where().eq("TagId", hadithTag.tagId).and().eq("HadithId", hadithTag.hadithId).queryForFirst()
            if (exHadithTag == null) {
                val created = dao.create(hadithTag)
                if (created <= 0)
                    result = false
            } else {
                val (hadithId, tagId) = exHadithTag
            }
        } catch (ex: SQLException) {
            ex.printStackTrace()
            result = false
        }
        return result
    }

    /**
     * Deletes the link for the pair, then lowers the tag's Count by one and saves it, returning
     * saveTag's result. Count is floored at zero: 1 becomes 0 and 0 stays 0. When nothing was
     * deleted or the tag row is missing, the result is false.
     */
    fun removeHadithTag(hadithId: Long, tagId: Long): Boolean? {
        val result = false
        try {
            val dao: Dao<HadithTag, Long> = databaseHelper.getDao(HadithTag::class.java)
            val deleteBuilder = dao.deleteBuilder()
            deleteBuilder.where().eq("HadithId", hadithId).and().eq("TagId", tagId)
            if (deleteBuilder.delete() > 0) {
                val daoTag: Dao<Tag, Long> = databaseHelper.getDao(Tag::class.java)
                val tag = daoTag.queryBuilder().where().eq("Id", tagId).queryForFirst()
                if (tag != null) {
                    // A tag row with a null count makes this assertion throw.
                    val c = tag.count!!
                    tag.count = Math.max(0, c - 1)
                    return saveTag(tag)
                }
            }
        } catch (ex: SQLException) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Only tags with a positive Count are listed, alphabetically by Title, in 1-based pages.
     */
    fun getNonEmptyTags(pageNumber: Int, pageSize: Int): List<Tag>? {
        val offset = (pageNumber - 1) * pageSize
        val result: List<Tag>? = try {
            val dao: Dao<Tag, Long> = databaseHelper.getDao(Tag::class.java)
            val qb = dao.queryBuilder()
                    .orderBy("Title", true)
                    .offset(offset.toLong())
                    .limit(pageSize.toLong())
            qb.where().gt("Count", 0)
            qb.query()
        } catch (ex: SQLException) {
            ex.printStackTrace()
            null
        }
        return result
    }

    /**
     * Collects the tag ids from the hadith's link rows, using the second destructured component,
     * then loads those tags in one in query.
     */
    fun getTagsByHadith(hadithId: Long): List<Tag>? {
        val result: List<Tag>? = try {
            val hadithTagsDao: Dao<HadithTag, Long> = databaseHelper.getDao(HadithTag::class.java)
            val hadithTags = hadithTagsDao.queryBuilder().where().eq("HadithId", hadithId).query()
            val tagIds = ArrayList<Long>()
            for ((_, tagId) in hadithTags) {
                tagIds.add(tagId)
            }
            val dao: Dao<Tag, Long> = databaseHelper.getDao(Tag::class.java)
            dao.queryBuilder().where().`in`("Id", tagIds as Iterable<*>).query()
        } catch (ex: SQLException) {
            ex.printStackTrace()
            null
        }
        return result
    }

    /**
     * For each added link, first writes the tag built from the link's title, count and change
     * time, then the link, so the tag row exists before it is referenced. Removed links go through
     * removeHadithTag, which also lowers the tag's count. Results of the single calls are not
     * checked, so the transaction returns true unless an exception escapes them.
     */
    fun updateHadithTags(added: List<HadithTag>?, removed: List<HadithTag>?): Boolean {
        val result: Boolean = try {
            TransactionManager.callInTransaction(databaseHelper.connectionSource, Callable<Boolean> {
                try {
                    if (added != null) {
                        for (h in added) {
                            val tag = Tag(h.tagId, h.title, h.hadithCount, h.changeTime)
                            saveTag(tag)
                            saveHadithTag(h)
                        }
                    }
                    if (removed != null) {
                        for (h in removed) {
                            val (hadithId, tagId) = h
                            removeHadithTag(hadithId, tagId)
                        }
                    }
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            })
        } catch (ex: SQLException) {
            ex.printStackTrace()
            false
        }
        return result
    }

    /**
     * Reads all link rows for the tag, takes each hadith id from the first destructured component,
     * then pages over the matching cached hadiths. Paging applies to the hadith query, which has
     * no ordering, so page order follows the database.
     */
    fun getHadithsByTag(tagId: Long, pageNumber: Int, pageSize: Int): List<HadithItem>? {
        val offset = (pageNumber - 1) * pageSize
        val result: List<HadithItem>? = try {
            val dao: Dao<HadithTag, Long> = databaseHelper.getDao(HadithTag::class.java)
            val qb = dao.queryBuilder()
            qb.where().eq("TagId", tagId)
            val hadithTags = qb.query()
            val hadithIds = ArrayList<Long>()
            for ((hadithId) in hadithTags) {
                hadithIds.add(hadithId)
            }

            val hadithDao: Dao<HadithDetail, Long> = databaseHelper.getDao(HadithDetail::class.java)
            val hadithQb = hadithDao.queryBuilder()
                    .offset(offset.toLong())
                    .limit(pageSize.toLong())
            hadithQb.where().`in`("HadithId", hadithIds as Iterable<*>)
            hadithQb.query() as List<HadithItem>
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
        return result
    }

    // The same tables through the domain models, for LocalRepository.

    fun findHadith(hadithId: Long): DomainHadith? {
        return try {
            val dao: Dao<DomainHadith, Long> = databaseHelper.getDao(DomainHadith::class.java)
            // Binding the id through SelectArg sends it as a query parameter.
            dao.queryBuilder().where().eq("HadithId", SelectArg(hadithId)).queryForFirst()
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }

    // As saveHadith above, for the domain Hadith.
    fun saveHadith(hadith: DomainHadith): Boolean {
        // Same preparation as the HadithDetail version: stamps the visit time, serialises the
        // lists to JSON and derives pureText from HTML-stripped text, mutating the passed object.
        return try {
            hadith.lastVisitDate = Calendar.getInstance().time
            if (hadith.qaelList != null)
                hadith.qaelString = GsonSettings.gson.toJson(hadith.qaelList)
            if (hadith.tocInfo != null)
                hadith.tocInfoStringList = GsonSettings.gson.toJson(hadith.tocInfo)
            if (!hadith.text.isNullOrEmpty()) {
                hadith.pureText = TextUtils.toPureText(StringUtils2.stripHtml(hadith.text!!))
            }
            val dao: Dao<DomainHadith, Long> = databaseHelper.getDao(DomainHadith::class.java)
            val status = dao.createOrUpdate(hadith)
            status.isCreated or status.isUpdated
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
    }

    // As updateBookmarks above, for the domain Hadith.
    fun syncBookmark(added: List<DomainHadith>?, removed: List<DomainHadith>?): Boolean {
        return try {
            val dao: Dao<DomainHadith, Long> = databaseHelper.getDao(DomainHadith::class.java)
            // No inner catch here, so an exception in the block makes ORMLite roll back the
            // transaction and rethrow it as a SQLException, which the outer catch turns into
            // false.
            TransactionManager.callInTransaction(databaseHelper.connectionSource, Callable<Boolean> {
                for (h in added.orEmpty()) {
                    val ex = dao.queryBuilder().where().eq("HadithId", SelectArg(h.hadithId)).queryForFirst()
                    // Same bit rules as updateBookmarks: add sets BOOKMARK while keeping other
                    // bits, and a missing row or null cache type saves the incoming object as
                    // VISITED and BOOKMARK.
                    if (ex != null && ex.cacheType != null) {
                        ex.cacheType = ex.cacheType!! or CacheType.BOOKMARK.value
                        saveHadith(ex)
                    } else {
                        h.cacheType = CacheType.VISITED.value or CacheType.BOOKMARK.value
                        saveHadith(h)
                    }
                }
                for (h in removed.orEmpty()) {
                    val ex = dao.queryBuilder().where().eq("HadithId", SelectArg(h.hadithId)).queryForFirst()
                    if (ex != null) {
                        // Clears only the BOOKMARK bit of an existing row; a missing row is
                        // skipped.
                        ex.cacheType = ex.cacheType!! and CacheType.BOOKMARK.value.inv()
                        saveHadith(ex)
                    }
                }
                true
            })
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Three outcomes: true when a row with the tag's id exists, false when not, null when the
     * check fails.
     */
    fun hasTag(tag: Tag): Boolean? {
        return try {
            val dao: Dao<Tag, Long> = databaseHelper.getDao(Tag::class.java)
            dao.idExists(tag.id)
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }

    // As saveHadithTag above, for the domain HadithTag.
    fun saveHadithTag(hadithTag: DomainHadithTag): Boolean? {
        // True when the pair is already linked, in which case create is skipped by ||, or when the
        // insert wrote a row; a SQLException gives false.
        return try {
            val dao: Dao<DomainHadithTag, Long> = databaseHelper.getDao(DomainHadithTag::class.java)
            dao.queryBuilder().where().eq("TagId", SelectArg(hadithTag.tagId)).and().eq("HadithId", SelectArg(hadithTag.hadithId)).queryForFirst() != null
                    || dao.create(hadithTag) > 0
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
    }

    // As updateHadithTags above, for the domain HadithTag.
    fun syncTag(added: List<DomainHadithTag>?, removed: List<DomainHadithTag>?): Boolean? {
        return try {
            // Like updateHadithTags, but without an inner catch, so a thrown exception rolls the
            // whole transaction back before the outer catch returns false.
            TransactionManager.callInTransaction(databaseHelper.connectionSource, Callable<Boolean> {
                for (h in added.orEmpty()) {
                    // The tag row is overwritten with the link's hadithCount as its count, then
                    // the link is added; removals later lower that count by one per deleted link.
                    saveTag(Tag(h.tagId, h.title, h.hadithCount, h.changeTime))
                    saveHadithTag(h)
                }
                for (h in removed.orEmpty()) {
                    removeHadithTag(h.hadithId, h.tagId)
                }
                true
            })
        } catch (e: SQLException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Chooses both the database file and which singleton slot getInstance uses.
     */
    enum class Database {
        Toc,
        Main
    }
}
