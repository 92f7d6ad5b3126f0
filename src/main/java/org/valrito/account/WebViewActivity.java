/*
 * Shows the page whose URL comes in the "url" intent extra, in a full-screen WebView wrapped by a
 * LoadingMaster that shows a loading state while pages load. File choosers opened by the page are
 * served by a square image cropper, and the cropped image's URI is passed back to the page. Back
 * moves through the WebView history first and closes the activity with RESULT_CANCELED only when
 * no history is left.
 */
package org.valrito.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.valrito.android.widget.LoadingMaster;

import unnamed.BaseActivity;

public class WebViewActivity extends BaseActivity {

    private String url;
    private LoadingMaster loadingMaster;

    private WebView webView;
    /**
     * The page's pending file-chooser callback; it is answered once, with null on cancel or
     * failure, and then cleared so the page is not left waiting.
     */
    private ValueCallback<Uri[]> fileCallback;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        loadingMaster = new LoadingMaster(this);
        webView = new WebView(this);
        // The WebView lives inside LoadingMaster, which becomes the activity's content view.
        loadingMaster.setContentView(webView);
        setContentView(loadingMaster);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Answers any earlier pending request with null before replacing it, because only
                // one callback is kept.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = filePathCallback;
                // Requests a fixed 1:1 crop at 500x500; the result comes back in onActivityResult.
                // Returning true tells the WebView that the app will answer the callback itself.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1)
                        .setFixAspectRatio(true).setRequestedSize(500, 500)
                        .start(WebViewActivity.this);
                return true;
            }
        });

        // Mixed-content modes exist only from API 21; compatibility mode lets some http content
        // load on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        loadingMaster.showLoading();
        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success gives the page a single-element URI array; any other result gives null. The
        // callback is cleared in both cases.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(new Uri[] {result.getUri()});
                }
                fileCallback = null;
            } else {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }
                fileCallback = null;
                if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
            }
        }
    }

    /**
     * The field initializer runs at construction, before onCreate, but the callbacks read
     * loadingMaster and webView only later, once onCreate has set them.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingMaster.showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Waits 250 ms after the page reports finished, then hides the loader and scrolls back
            // to the top.
            webView.postDelayed(this::finishLoading, 250);
        }

        private void finishLoading() {
            loadingMaster.hideLoading();
            webView.scrollTo(0, 0);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    public void onBackPressed() {
        // Goes back in page history while there is any; otherwise the activity finishes as
        // cancelled.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
