/*
 * Dagger module whose one provider hands out the shared HadithRepository2 singleton as a
 * ResponseHolder.
 */
package unnamed

import android.content.Context
import dagger.Module
import dagger.Provides

@Module
class RepositoryProvider2(private val context: Context) {

    @Provides
    fun getRepository(): ResponseHolder {
        return HadithRepository2.getInstance();
    }

}
