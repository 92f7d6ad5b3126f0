package org.valrito.applicationupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.ArrayUtils;
import org.valrito.noorhadith.R;

public enum Market {
    @SerializedName("google_play")
    GOOGLE_PLAY,

    @SerializedName("bazaar")
    BAZAAR,

    @SerializedName("myket")
    MYKET;

    /**
     * The return after the switch is needed only by the compiler; all three constants return
     * inside the switch.
     */
    public String getTitle(Context context) {
        switch (this) {
            case GOOGLE_PLAY:
                return context.getString(R.string.market_goolePlay);
            case BAZAAR:
                return context.getString(R.string.market_bazaar);
            case MYKET:
                return context.getString(R.string.market_myket);
        }
        return "";
    }

    /**
     * These package names pin intents to a store with setPackage, and fromPackage uses them to map
     * a resolved activity back to its constant.
     */
    public String getPackage() {
        switch (this) {
            case GOOGLE_PLAY:
                return "com.android.vending";
            case BAZAAR:
                return "com.farsitel.bazaar";
            case MYKET:
                return "ir.mservices.market";
        }
        return "";
    }

    public Drawable getIcon(Context context) {
        switch (this) {
            case GOOGLE_PLAY:
                return ContextCompat.getDrawable(context, R.drawable.ic_google_play);
            case BAZAAR:
                return ContextCompat.getDrawable(context, R.drawable.ic_bazaar);
            case MYKET:
                return ContextCompat.getDrawable(context, R.drawable.ic_myket);
        }
        return null;
    }

    /**
     * GOOGLE_PLAY scans the installed-package list, with the uninstalled-packages flag, for one
     * specific package name. The other stores ask for their own package directly.
     */
    public boolean isAvailable(Context context) {
        switch (this) {
            case GOOGLE_PLAY:
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                for (PackageInfo p : packs)
                    if (p.packageName.equals("com.google.market"))
                        return true;
                return false;
            case BAZAAR:
            case MYKET:
            default:
                return isPackageInstalled(context, getPackage());
        }
    }

    private Intent getApplicationIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())).setPackage(getPackage());
    }

    /**
     * If the store app cannot take the intent, startActivity throws and the store's https page is
     * opened instead. That second startActivity is not caught.
     */
    public void openApplicationPage(Context context) {
        try {
            context.startActivity(getApplicationIntent(context));
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            switch (this) {
                case GOOGLE_PLAY:
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    break;
                case BAZAAR:
                    intent.setData(Uri.parse("https://cafebazaar.ir/app/" + context.getPackageName()));
                    break;
                case MYKET:
                    intent.setData(Uri.parse("https://myket.ir/app/" + context.getPackageName()));
                    break;
            }
            context.startActivity(intent);
        }
    }

    public static void openApplicationPage(Context context, Market... markets) {
        if (markets != null) {
            if (markets.length > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                PackageManager pm = context.getPackageManager();
                final List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);

                List<LabeledIntent> actionList = new ArrayList<>();

                if (!infoList.isEmpty()) {
                    for (ResolveInfo resolveInfo : infoList) {
                        final String packageName = resolveInfo.activityInfo.packageName;

                        Market market = fromPackage(packageName);
                        if (market != null && ArrayUtils.contains(markets, market)) {
                            Intent marketIntent = market.getApplicationIntent(context);
                            if (marketIntent != null) {
                                // setClassName points the intent at the exact activity found, not
                                // just the package.
                                marketIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                                actionList.add(new LabeledIntent(marketIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                            }
                        }
                    }
                }
                if (actionList.size() > 0) {
                    try {
                        // createChooser needs one base intent. remove(0) uses the first intent as
                        // the base and passes the rest as initial intents, so each store appears
                        // only once.
                        Intent chooserIntent = Intent.createChooser(actionList.remove(0), context.getString(R.string.market_chooser_title));
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, actionList.toArray(new Parcelable[0]));
                        context.startActivity(chooserIntent);
                        return;
                    } catch (Exception e) {
                        // nothing!
                    }
                }

                // Reached when no requested store resolved or the chooser could not start.
                // GOOGLE_PLAY is used if it was requested, otherwise the first listed store, and
                // that call can still fall back to the web.
                if (ArrayUtils.contains(markets, GOOGLE_PLAY)) GOOGLE_PLAY.openApplicationPage(context);
                else markets[0].openApplicationPage(context);
            }
        }
    }

    /**
     * Each store uses its own action and URI for reviews. GOOGLE_PLAY opens its normal listing,
     * BAZAAR uses ACTION_EDIT with its own scheme, and MYKET uses a comment path.
     */
    private Intent getCommentIntent(Context context) {
        switch (this) {
            case GOOGLE_PLAY:
                return new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + context.getPackageName()))
                        .setPackage(getPackage());
            case BAZAAR:
                return new Intent(Intent.ACTION_EDIT)
                        .setData(Uri.parse("bazaar://details?id=" + context.getPackageName()))
                        .setPackage(getPackage());
            case MYKET:
                return new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("myket://comment?id=" + context.getPackageName()))
                        .setPackage(getPackage());
        }
        return null;
    }

    /**
     * Returns false on any failure to start the activity; unlike openApplicationPage it has no web
     * fallback.
     */
    public boolean openCommentPage(Context context) {
        try {
            context.startActivity(getCommentIntent(context));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean openCommentPage(Context context, Market... markets) {
        if (markets.length > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> infoList = pm.queryIntentActivities(intent, 0);

            List<LabeledIntent> actionList = new ArrayList<>();

            if (!infoList.isEmpty()) {
                for (ResolveInfo resolveInfo : infoList) {
                    final String packageName = resolveInfo.activityInfo.packageName;

                    Market market = fromPackage(packageName);
                    if (market != null && ArrayUtils.contains(markets, market)) {
                        Intent commentIntent = market.getCommentIntent(context);
                        if (commentIntent != null) {
                            commentIntent.setClassName(packageName, resolveInfo.activityInfo.name);
                            actionList.add(new LabeledIntent(commentIntent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                        }
                    }
                }
            }

            if (actionList.size() > 0) {
                try {
                    Intent chooserIntent = Intent.createChooser(actionList.remove(0), context.getString(R.string.market_chooser_title));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, actionList.toArray(new Parcelable[0]));
                    context.startActivity(chooserIntent);
                    return true;
                } catch (Exception e) {
                    // nothing!
                }
            }
        }
        return false;
    }

    /**
     * Example: if the URL resolves to a browser and to this app, only the browser is offered. If
     * nothing other than this app handles the URL, or the chooser fails, the bare intent is
     * started, and it throws when no activity handles it.
     */
    public static void openWebPage(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> infoList = pm.queryIntentActivities(browserIntent, 0);

        if (!infoList.isEmpty()) {
            List<LabeledIntent> actionList = new ArrayList<>();
            for (ResolveInfo resolveInfo : infoList) {
                final String packageName = resolveInfo.activityInfo.packageName;
                // Leaves out this app's own activities, so the link is not opened back inside the
                // app.
                if (!packageName.equals(context.getPackageName())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(url))
                            .setPackage(packageName)
                            .setClassName(packageName, resolveInfo.activityInfo.name);

                    actionList.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                }
            }
            if (actionList.size() > 0) {
                try {
                    Intent chooserIntent = Intent.createChooser(actionList.remove(0), "Open with");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, actionList.toArray(new Parcelable[0]));
                    context.startActivity(chooserIntent);
                    return;
                } catch (Exception e) {
                    // nothing!
                }
            }
        }

        context.startActivity(browserIntent);
    }

    /**
     * The match ignores case. An unknown package, or null, gives null, because
     * equalsIgnoreCase(null) is false.
     */
    public static Market fromPackage(String _package) {
        Market[] markets = Market.values();
        for (Market m : markets)
            if (m.getPackage().equalsIgnoreCase(_package))
                return m;
        return null;
    }

    /**
     * Only whether the package exists matters; the requested activity info is discarded.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
