/*
 * Open activity type that adds nothing to ToolbarActivity's toolbar layout handling.
 */
package org.valrito.hadith.presentation.base.activities

import android.annotation.SuppressLint

@SuppressLint("Registered")
open class ActivityWebViewSSLAware : ToolbarActivity()
