/*
 * Each create call builds a new ContentServiceImpl and returns it as a Config.
 */
package unnamed

class ContentServiceFactory {
    fun create(): Config {
        return ContentServiceImpl()
    }
}
