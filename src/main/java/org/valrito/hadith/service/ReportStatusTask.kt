/*
 * Sends markNotificationClicked for one push id as a blocking call, ignoring the response and any
 * exception.
 */
package org.valrito.hadith.service

import unnamed.ApiProvider

internal class ReportStatusTask(private val id: Int) : Runnable {
    override fun run() {
        try {
            ApiProvider.instance.appsApiInstance!!.markNotificationClicked(id).execute()
        } catch (ignore: Exception) {
        }
    }

}
