/*
 * Frame layout that inflates loading, fail, empty and translucent overlay layers and switches them
 * around one content view. setLoadingState shows the loading layer and disables the content;
 * hideLoading, also reached through showContent, shows and re-enables the content and hides every
 * overlay. showError goes through setLoadingState, then swaps the loading layer for the fail
 * layer, whose retry button calls the OnRetryListener. While the translucent layer is visible it
 * consumes every touch.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.Fonts;
import org.valrito.noorhadith.R;
import unnamed.TypefaceUtils;

public class LoadingMaster extends FrameLayout implements View.OnClickListener {

    private LinearLayout loadingLayout;
    private LinearLayout failLayout;
    private FrameLayout emptyLayout;
    /**
     * Kept for inflating content layouts later in setContentView.
     */
    private Context context = null;
    private View translucentLayout = null;
    private TextView loadingHintView;
    private TextView failHintView;
    private ImageView failIconView;
    private View contentView = null;
    private OnRetryListener retryListener = null;
    /**
     * Passed to Color.parseColor, so it must be #RRGGBB or #AARRGGBB; the default uses alpha bb.
     */
    private String translucentColor = "#bbffffff";

    public interface OnRetryListener {
        void onRetry();
    }

    public LoadingMaster(Context context) {
        this(context, null);
    }

    public LoadingMaster(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public LoadingMaster(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        this.context = context;

        // Inflated with this view as root, so every lookup below must find its id in that layout;
        // a missing one leaves null and the next call on it throws.
        View.inflate(this.context, R.layout.loading_master, this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        failLayout = (LinearLayout) findViewById(R.id.fail_layout);
        emptyLayout = (FrameLayout) findViewById(R.id.empty_layout);
        translucentLayout = findViewById(R.id.translucentLayout);

        translucentLayout.setBackgroundColor(Color.parseColor(translucentColor));

        translucentLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning true consumes each touch, so views under the visible mask get none.
                return true;
            }
        });


        loadingHintView = (TextView) loadingLayout.findViewById(R.id.txt_loading_hint);
        failHintView = (TextView) failLayout.findViewById(R.id.txt_fail_hint);
        failIconView = (ImageView) failLayout.findViewById(R.id.img_fail_icon);

        Button retryBtn = (Button) findViewById(R.id.btnRetry);
        retryBtn.setOnClickListener(this);
        TextView loading = (TextView) findViewById(R.id.txt_loading_hint);
        TextView error = (TextView) findViewById(R.id.txt_fail_hint);
        // Applied at construction, so a content view added later by setContentView keeps its own
        // typeface.
        TypefaceUtils.applyToViewTree(this, Fonts.getPrimaryFont().loadTypeface(getContext()));
    }

    /**
     * Set visible position
     *
     * @param gravity Gravity.CENTER_HORIZONTAL | Gravity.TOP
     */
    public void setGravity(int gravity) {
        // Only the loading and fail layers get the gravity; the empty layer is left unchanged.
        loadingLayout.setGravity(gravity);
        failLayout.setGravity(gravity);
    }

    public void setContentView(int layout) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        setContentView(View.inflate(context, layout, null));
    }

    public void setContentView(View v) {
        if (null != contentView) {
            // The previous content is removed first, so only one content view exists, at index 0.
            removeView(contentView);
        }

        contentView = v;

        // Index 0 places the content below the overlay layers in drawing order.
        addView(contentView, 0);

        // Everything, the new content included, stays hidden until a state method runs.
        hideAllLayouts();
    }

    public void setContentViewId(int id) {
        // Only records a child that is already in the layout; nothing is added or removed.
        contentView = findViewById(id);
    }

    /**
     * Start loading
     */
    public boolean showLoading() {
        // Hides both the content and the translucent mask while loading.
        return setLoadingState(false, false);
    }

    /**
     * Start loading with args
     *
     * @param showcontent     Show contentView when loading
     * @param showTransparent Show translucent mask when loading
     */
    public boolean setLoadingState(boolean showcontent, boolean showTransparent) {
        if (null != contentView) {
            if (showcontent) {
                showView(contentView);
            } else {
                hideView(contentView);
            }
        }

        if (showTransparent) {
            showView(translucentLayout);
        } else {
            hideView(translucentLayout);
        }

        hideView(failLayout);
        hideView(emptyLayout);
        showView(loadingLayout);

        if (null != contentView) {
            // Content stays disabled until hideLoading enables it again.
            contentView.setEnabled(false);
        }

        return true;
    }

    /**
     * Finish loading
     */
    public boolean hideLoading() {

        if (null != contentView) {
            showView(contentView);
        }

        hideView(failLayout);
        hideView(loadingLayout);
        hideView(translucentLayout);
        hideView(emptyLayout);

        if (null != contentView) {
            contentView.setEnabled(true);
        }

        return true;
    }

    /**
     * Set translucent layer color
     *
     * @param color The new color of the translucent layer , format "#bbffffff"("#alpha red green blue")
     */
    public void setTranslucentColor(String color) {
        this.translucentColor = color;
        // The field is updated before parsing, so an invalid string is stored and parseColor then
        // throws IllegalArgumentException.
        translucentLayout.setBackgroundColor(Color.parseColor(translucentColor));
    }

    /**
     * Set loading message
     */
    public void setLoadingMessage(String message) {
        loadingHintView.setText(message);
    }

    /**
     * Shows the content alone, as when loading finished.
     */
    public void showContent() {
        hideLoading();
    }

    /**
     * Shows the failure layer with its retry button; the content stays visible only if asked.
     */
    public void showError(boolean showContent) {
        // Sets the content's visibility and disables it; only hideLoading (or showContent) enables
        // it again.
        setLoadingState(showContent, false);
        hideView(loadingLayout);
        showView(failLayout);
    }

    public boolean isLoading() {
        // Based only on the loading layer's visibility.
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            // Hides just the loading layer and the mask; the content keeps its visibility and
            // stays disabled if showLoading disabled it.
            hideView(loadingLayout);
            hideView(translucentLayout);
        }
    }

    /**
     * Shows the failure layer with the given message (the layout's own text when null).
     */
    public void setFailedMessage(String message) {
        if (message != null) {
            // A null message keeps the text the fail layer already shows.
            failHintView.setText(message);
        }
        // The loading layer is not hidden here, so both layers can be visible together.
        showView(failLayout);
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    private void hideAllLayouts() {
        if (null != contentView) {
            hideView(contentView);
        }

        hideView(failLayout);
        hideView(loadingLayout);
        hideView(translucentLayout);
        hideView(emptyLayout);
    }

    @Override
    public void onClick(View view) {
        // Only the retry button is handled; with no listener set, a tap does nothing.
        if (view.getId() == R.id.btnRetry) {
            if (null != retryListener) {
                retryListener.onRetry();
            }
        }
    }
}
