/*
 * Each create call returns a new BookRepositoryImpl as the HadithService.
 */
package unnamed

class HadithServiceFactory {
    fun create(): HadithService {
        return BookRepositoryImpl()
    }
}
