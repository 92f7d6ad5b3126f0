package unnamed

import org.valrito.hadith.domain.models.Tag
import org.valrito.hadith.domain.enums.FacetType
import org.valrito.hadith.domain.models.Toc

/**
 * مخزن داده‌های احادیث
 */
interface HadithRepository {

    // دریافت تمامی کتاب‌ها
    fun getBooksPage(page: Int, size: Int): ApiResponse<List<HadithItem>>

    // دریافت احادیث با صفحه بندی برای یک کتاب خاص
    fun getHadithsPage(bookId: Long, page: Int, size: Int): ApiResponse<List<HadithItem>>

    // دریافت احادیث صفحه بندی شده
    fun getHadithsByIndex( page: Int, size: Int): ApiResponse<List<HadithItem>>

    // دریافت جزئیات کتاب با استفاده از شناسه
    fun getBookById(bookId: Long): ApiResponse<Hadith>

    // دریافت فهرست محتوای یک کتاب
    fun getTocForBook(bookId: Long): ApiResponse<List<Toc>>

    // دریافت فهرست محتوای بازه‌ای از کتاب‌ها
    fun getTocByRange(fromIndex: Long?, toIndex: Long?): ApiResponse<List<Toc>>

    // جستجو در فهرست محتوا
    fun searchToc(query: String?): ApiResponse<List<Toc>>

    // دریافت مقادیر فاست
    fun getFacetValues(facetId: FacetType): ApiResponse<List<Facet>>

    // متدهای مربوط به یادداشت ها

    // ذخیره یادداشت
    fun saveNote(note: Facet): ApiResponse<Boolean>

    // متدهای مربوط به حدیث

    fun isBookmarked(hadithId: Long, index: Long): ApiResponse<Boolean>

    /**
     * Every result is wrapped in ApiResponse with a nullable payload. A null Boolean here is
     * neither success nor failure.
     */
    fun removeHadith(hadith: Hadith): ApiResponse<Boolean>

    /**
     * Attaches the given tag to the hadith.
     */
    fun setHadithTag(hadith: Hadith, tag: Tag): ApiResponse<Boolean>

    /**
     * Both the list and its entries may be null, so callers check each.
     */
    fun getTagsForHadith(hadithId: Long): ApiResponse<List<Tag>>

    // به‌روزرسانی لیست احادیث نشانک شده
    fun updateHadiths(toAdd: List<Hadith>, toRemove: List<Hadith>): ApiResponse<Boolean>

    // متدهای مربوط به برچسب ها
    // به‌روزرسانی لیست برچسب‌های حدیث
    fun updateTags(addList: List<HadithTag>, removeList: List<HadithTag>): ApiResponse<Boolean>

    // حذف یک برچسب
    fun removeTag(tag: Source): ApiResponse<Boolean>

    // حذف دسته بندی‌ها
    fun removeCategory(category: Shelf): ApiResponse<Boolean>

    // دریافت لیست برچسب‌ها با جزئیات
    fun getTagsPage(page: Int, size: Int): ApiResponse<List<Tag>>

    // جستجوی برچسب‌ها
    fun searchTags(query: String?): ApiResponse<List<Source>>

    // متدهای مربوط به دسته بندی ها
    // دریافت آیتم‌های یک دسته خاص
    fun getCategoryItems(category: Shelf, page: Int, size: Int): ApiResponse<List<Source>>

    // حذف یک آیتم از مجموعه
    fun removeEntry(tagIntegrationEntry: ShelfSource): ApiResponse<Boolean>

    /**
     * Unpaged, unlike getTagsPage, so it returns every tag in one call.
     */
    fun getAllTags(): ApiResponse<List<Source>>

    /**
     * Unpaged and returns every Shelf at once.
     */
    fun getAllCategories(): ApiResponse<List<Shelf>>

    // ذخیره تغییرات در یک دسته
    fun saveCategory(entity: Shelf): ApiResponse<Boolean>

    // حذف یک دسته بندی
    fun deleteCategory(category: Shelf): ApiResponse<Boolean>

    // دریافت یک برچسب با استفاده از شناسه
    fun getTagById(tagId: Long): ApiResponse<Source>

}
