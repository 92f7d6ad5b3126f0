package org.valrito.hadith.repository.local

import android.content.Context

// Module that provides local repository
class LocalModule(val context: Context)
