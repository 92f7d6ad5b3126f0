/*
 * A FrameLayout that inflates the download_button layout into itself, finds its title text and
 * icon views, and sets the title to the app's primary font.
 */
package org.valrito.applicationupdate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.valrito.noorhadith.R;

import unnamed.Fonts;

class DownloadButton extends FrameLayout {
    private TextView txtTitle;
    private ImageView imgIcon;

    public DownloadButton(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0, so no theme default style is applied; this is the constructor
        // used when the view is inflated from XML.
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.download_button, this);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        txtTitle.setTypeface(Fonts.getPrimaryFont().loadTypeface(context));
    }
}
