/*
 * Config implementation with no body other than an empty companion object.
 */
package unnamed

class ContentServiceImpl : Config {

    companion object
}
