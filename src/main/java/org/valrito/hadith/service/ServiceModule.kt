/*
 * Passed to the repository component builder; it keeps no state.
 */
package org.valrito.hadith.service

import android.content.Context

class ServiceModule (context: Context){
}
