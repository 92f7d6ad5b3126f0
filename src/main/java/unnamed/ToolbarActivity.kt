/*
 * Activity whose layout holds a toolbar and a content container, and which sends later
 * setContentView calls into that container.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import org.valrito.noorhadith.R

open class ToolbarActivity : BaseActivity2() {
    private var activityContent: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls BaseActivity2's overload directly, so the frame is inflated and the drawer is
        // built when include_drawer is set. The toolbar is assigned afterwards, and its setter
        // attaches it to that drawer.
        super.setContentView(R.layout.activity_toolbar)

        activityContent = findViewById<FrameLayout>(R.id.activity_content)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
    }

    override fun setContentView(view: View) {
        // Replaces any previous content. onCreate must have run first, or activityContent!!
        // throws.
        activityContent!!.removeAllViews()
        activityContent!!.addView(view)
    }

    override fun setContentView(resId: Int) {
        // Inflating against activityContent without attaching gives the view layout params from
        // the container. This overload never reaches BaseActivity2, so subclass layouts do not
        // trigger drawer setup.
        val contentView = layoutInflater.inflate(resId, activityContent, false)
        setContentView(contentView)
    }
}
