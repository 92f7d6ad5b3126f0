/*
 * Declares an empty interface, so implementing it requires no members.
 */
package org.valrito.hadith.injection

interface RepositoryComponent {

}
