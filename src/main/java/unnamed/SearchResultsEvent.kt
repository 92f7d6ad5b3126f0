package unnamed

/**
 * Posted by the full-text results list when its first page holds at least one hadith.
 */
class SearchResultsEvent
