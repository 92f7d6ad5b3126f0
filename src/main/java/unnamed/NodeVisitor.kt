/*
 * Visitor interface with one visit overload per repository or sync-manager type.
 */
package unnamed

interface NodeVisitor {
    fun visit(repository: HadithRepository2)
    fun visit(syncManager: CompactSyncManager)
    fun visit(syncManager: BookmarkSyncManager)
    fun visit(syncManager: TagSyncManager)
}
