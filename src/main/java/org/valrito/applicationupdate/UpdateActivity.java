/*
 * A full-screen prompt for a newer version. It reads an UpdateInfo as JSON and an optional Market
 * from its intent, shows the app icon, a title, a subtitle and the release notes as HTML in a
 * WebView, and offers accept, later or ignore. Every choice, including back, is recorded through
 * ApplicationUpdate.saveUserAction before it takes effect, so the next automatic check can decide
 * whether to prompt again. Accept opens a store or a website through Market. For a mandatory
 * update, ignore closes every activity of the task with finishAffinity.
 */
package org.valrito.applicationupdate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.applicationupdate.ApplicationUpdate.UserAction;
import org.valrito.noorhadith.R;

import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.Fonts;
import unnamed.HtmlUtils;
import unnamed.StorageUtils;
import unnamed.ToastBuilder;
import unnamed.UpdateInfo;

public class UpdateActivity extends BaseActivity {
    private ImageView appIconView;
    private TextView titleView;
    private TextView subtitleView;
    private WebView webView;
    private Button acceptButton;
    private Button laterButton;
    private Button ignoreButton;

    private UpdateInfo appVersion;
    private Market market;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity, as
     * handleVersionInfo does. Market is an enum, so it goes in as a Serializable extra. A null
     * market adds no extra, and onCreate then reads null.
     */
    public static void startUpdateActivity(Context context, UpdateInfo appVersion, Market market) {
        Intent intent = new Intent(context, UpdateActivity.class)
                .putExtra("app_version", ApiClient.getGson().toJson(appVersion))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (market != null) intent.putExtra("market", market);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The code below uses appVersion without null checks, so the activity must be started with
        // an "app_version" extra that parses.
        appVersion = ApiClient.getGson().fromJson(getIntent().getStringExtra("app_version"), UpdateInfo.class);
        market = (Market) getIntent().getSerializableExtra("market");

        setContentView(R.layout.activity_update);

        appIconView = (ImageView) findViewById(R.id.img_appIcon);
        try {
            // If loading the icon fails, the error is ignored and the layout's default image
            // stays.
            appIconView.setImageDrawable(getPackageManager().getApplicationIcon(getApplicationInfo()));
        } catch (Exception e) {
            // nothing!
        }
        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setTypeface(Fonts.getSecondaryFont().loadTypeface(this));
        titleView.setText(getString(R.string.application_update, ApplicationUpdate.getAppName(this)));

        subtitleView = (TextView) findViewById(R.id.txt_subtitle);
        subtitleView.setTypeface(Fonts.getPrimaryFont().loadTypeface(this));
        subtitleView.setText(appVersion.isForce() ? getString(R.string.message_new_mandatory_update, appVersion.getName()) : getString(R.string.message_new_update, appVersion.getName()));

        webView = (WebView) findViewById(R.id.webView);
        // The WebView shows only release notes built locally; links in them are handed off by
        // webViewClient instead of opening inside it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(webViewClient);

        acceptButton = (Button) findViewById(R.id.btn_accept);
        laterButton = (Button) findViewById(R.id.btn_later);
        ignoreButton = (Button) findViewById(R.id.btn_ignore);
        acceptButton.setTypeface(Fonts.getPrimaryFont().loadTypeface(this));
        laterButton.setTypeface(Fonts.getPrimaryFont().loadTypeface(this));
        ignoreButton.setTypeface(Fonts.getPrimaryFont().loadTypeface(this));

        // A forced update offers accept or ignore, where ignore leaves the app. An optional update
        // offers accept or later.
        if (appVersion.isForce()) {
            laterButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.VISIBLE);
        } else {
            laterButton.setVisibility(View.VISIBLE);
            ignoreButton.setVisibility(View.GONE);
        }

        acceptButton.setOnClickListener(clickListener);
        ignoreButton.setOnClickListener(clickListener);
        laterButton.setOnClickListener(clickListener);

        loadContent();
    }


    @Override
    public void onBackPressed() {
        // Back is recorded like a button press: IGNORE (which leaves the app) for a forced update,
        // LATER for an optional one. So closing the screen always stores a choice.
        if (appVersion.isForce()) handleUserAction(UserAction.Action.IGNORE);
        else handleUserAction(UserAction.Action.LATER);
    }

    private void loadContent() {
        webView.setHorizontalScrollBarEnabled(false);
        String contentHtml = buildHtmlPage(HtmlUtils.toHtml(appVersion.getReleaseNote()));
        // The assets base URL makes relative references in the release-note HTML load from the
        // app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", contentHtml, "text/html", "UTF-8", null);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * Wraps the HTML fragment in a fixed stylesheet. The h1, h2 and h3 class rules style the
     * headings in the release notes.
     */
    private String buildHtmlPage(String html) {
        StringBuilder builder = new StringBuilder();
        builder.append("<html><head>");
        builder.append("    <style>" +
                "        @font-face {" +
                "            font-family: 'default';" +
                "            src: url('file:///android_asset/fonts/iran_sans_light.ttf')" +
                "        }" +
                "        body {" +
                "            text-align: justify;" +
                "            font-family: 'default';" +
                "            font-size: 11pt;" +
                "            color: #222222;" +
                "            margin-left: 24px;" +
                "            margin-right: 24px;" +
                "            margin-top: 20px;" +
                "            margin-bottom: 16px;" +
                "            line-height: 1.8;" +
                "        }" +
                "        .h1 {" +
                "            font-size: 14pt;" +
                "            font-weight: bold;" +
                "            color: #333333;" +
                "            width: 100%;" +
                "            display:inline-block;" +
                "            background-color: #eaeaea;" +
                "        }" +
                "        .h2 {" +
                "            font-size: 13pt;" +
                "            font-weight: bold;" +
                "            color: #0099cc;" +
                "        }" +
                "        .h3 {" +
                "            font-size: 12pt;" +
                "            font-weight: normal;" +
                "        }" +
                "        ul {" +
                "            margin-right: 12px;" +
                "            padding-right: 12px;" +
                "        }" +
                "        ol {" +
                "            margin-right: 12px;" +
                "            padding-right: 12px;" +
                "        }" +
                "    </style>");
        builder.append("</head><body>").append(html).append("</body></html>");
        return builder.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2020 is handled. With a grant, the update page opens only if external
        // storage is mounted. An empty result array, which Android sends when the request is
        // interrupted, leads to the denied toast.
        if (requestCode == 2020)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (StorageUtils.isExternalStorageMounted()) openUpdatePage();
            } else ToastBuilder.getInstance().makeText(this, R.string.message_storage_permission_denied).show();
    }

    private void onButtonClick(View v) {
        if (v.getId() == R.id.btn_accept) {
            handleUserAction(UserAction.Action.ACCEPT);
        } else if (v.getId() == R.id.btn_later) {
            handleUserAction(UserAction.Action.LATER);
        } else if (v.getId() == R.id.btn_ignore) {
            handleUserAction(UserAction.Action.IGNORE);
        }
    }

    /**
     * The choice is saved before acting, for every action. ACCEPT does not finish the activity, so
     * the screen stays behind the store or browser.
     */
    private void handleUserAction(UserAction.Action action) {
        ApplicationUpdate.getInstance().saveUserAction(this, appVersion, action);
        switch (action) {
            case ACCEPT:
                openUpdatePage();
                break;
            case LATER:
                finish();
                break;
            case IGNORE:
                if (appVersion.isForce()) finishAffinity();
                else finish();
                break;
        }
    }

    /**
     * Example: the update lists [GOOGLE_PLAY, BAZAAR]. If the screen was started with BAZAAR and
     * that store is installed, it opens directly; otherwise a chooser of the listed stores is
     * shown. With no listed stores, the download page is used, or the website if that is empty,
     * and nothing happens when both are empty.
     */
    private void openUpdatePage() {
        List<Market> availableMarkets = new ArrayList<Market>();
        if (appVersion.getMarkets() != null)
            for (UpdateInfo.MarketEntry market : appVersion.getMarkets())
                availableMarkets.add(market.getMarket());

        // Only BAZAAR gets this direct path. Any other launching market goes through the chooser.
        if (market == Market.BAZAAR && availableMarkets.contains(market) && market.isAvailable(this)) {
            market.openApplicationPage(this);
        } else if (availableMarkets.size() > 0) {
            Market[] array = new Market[availableMarkets.size()];
            availableMarkets.toArray(array);
            Market.openApplicationPage(this, array);
        } else {
            String page = "";
            if (!TextUtils.isEmpty(appVersion.getDownloadPage())) page = appVersion.getDownloadPage();
            else page = appVersion.getWebsite();

            if (!TextUtils.isEmpty(page)) Market.openWebPage(this, page);
        }
    }

    /**
     * The String overload serves older platforms and the WebResourceRequest one serves LOLLIPOP
     * and later. Returning true keeps the WebView from loading the link itself.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return openLinkExternally(Uri.parse(url)) || super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return openLinkExternally(request.getUrl()) || super.shouldOverrideUrlLoading(view, request);
        }
    };

    /**
     * http and https links are always claimed by returning true, even when starting the external
     * viewer fails, so the WebView never moves away from the release notes. Other schemes return
     * false and get the default handling.
     */
    private boolean openLinkExternally(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Field initializers run before onCreate, so this listener exists when onCreate attaches it to
     * the buttons.
     */
    private View.OnClickListener clickListener = (v) -> onButtonClick(v);
}
