package unnamed

import android.content.Context

/**
 * ارائه دهنده مخزن داده‌ها
 */
class RepositoryProvider(val context: Context) {

    /**
     * دریافت نمونه مخزن داده‌های محلی (اسنگلتون)
     */
    fun getRepository(context: Context): HadithRepository {
        // Both contexts are ignored. The cast throws if the instance is not a HadithRepository.
        return LocalDataRepository.instance as HadithRepository
    }


}
