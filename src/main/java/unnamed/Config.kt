package unnamed

/**
 * The content service that HadithRepository2 is given; it declares no members.
 */
interface Config
