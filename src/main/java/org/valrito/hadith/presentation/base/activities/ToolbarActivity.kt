/*
 * Wraps every screen in a toolbar layout. onCreate installs activity_toolbar, and both
 * setContentView overrides put the subclass's view inside its content frame, replacing any earlier
 * content.
 */
package org.valrito.hadith.presentation.base.activities

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import org.valrito.noorhadith.R
import unnamed.BaseActivity2

open class ToolbarActivity : BaseActivity2() {

    private var activityRoot: FrameLayout? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super is called here because this class's own overrides insert into activityRoot, which
        // has not been found yet at this point.
        super.setContentView(R.layout.activity_toolbar)

        activityRoot = findViewById(R.id.activity_content)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
    }

    /**
     * Subclasses must call this after super.onCreate, since activityRoot is set there.
     */
    override fun setContentView(view: View) {
        activityRoot!!.removeAllViews()
        activityRoot!!.addView(view)
    }

    override fun setContentView(layoutResID: Int) {
        setContentView(layoutInflater.inflate(layoutResID, activityRoot, false))
    }


}
