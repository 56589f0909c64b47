package app.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bstech.slideshow.videomaker.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Static ad and store helpers: SDK start, native ads from the cache into list rows, the store
 * page, and the dialog that sends the user to the app's settings for a denied permission.
 */
public class AdLoader2 {

    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }

    /**
     * Fills adView with a cached ad; with none cached the view is hidden.
     */
    public static void loadNativeAd(Context context, NativeAdView adView, boolean showMedia) {
        NativeAd nativeAd = AdCache.getInstance().getRandomAd(context);
        if (nativeAd == null) {
            adView.setVisibility(View.GONE);
            return;
        }
        populateNativeAdView(nativeAd, adView, showMedia, true);
    }

    /**
     * Registers the layout's asset views (ad_headline, ad_body, ad_call_to_action, ad_icon,
     * ad_stars, ad_advertiser, ad_media; each may be absent) and shows the ad's assets in them.
     * An asset the ad lacks hides its view.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showMedia, boolean showIcon) {
        adView.setVisibility(View.VISIBLE);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        if (mediaView != null) {
            mediaView.setVisibility(showMedia ? View.VISIBLE : View.GONE);
            if (showMedia) {
                adView.setMediaView(mediaView);
            }
        }
        adView.setHeadlineView(setText(adView.findViewById(R.id.ad_headline), nativeAd.getHeadline()));
        adView.setBodyView(setText(adView.findViewById(R.id.ad_body), nativeAd.getBody()));
        adView.setCallToActionView(setText(adView.findViewById(R.id.ad_call_to_action), nativeAd.getCallToAction()));
        adView.setAdvertiserView(setText(adView.findViewById(R.id.ad_advertiser), nativeAd.getAdvertiser()));
        ImageView iconView = adView.findViewById(R.id.ad_icon);
        if (iconView != null) {
            NativeAd.Image icon = nativeAd.getIcon();
            iconView.setVisibility(showIcon && icon != null ? View.VISIBLE : View.GONE);
            if (icon != null) {
                iconView.setImageDrawable(icon.getDrawable());
            }
            adView.setIconView(iconView);
        }
        RatingBar starsView = adView.findViewById(R.id.ad_stars);
        if (starsView != null) {
            Double stars = nativeAd.getStarRating();
            starsView.setVisibility(stars != null ? View.VISIBLE : View.GONE);
            if (stars != null) {
                starsView.setRating(stars.floatValue());
            }
            adView.setStarRatingView(starsView);
        }
        adView.setNativeAd(nativeAd);
    }

    private static View setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    public static void rateApp(Context context) {
        openAppPage(context, context.getPackageName());
    }

    /**
     * Opens the package's page in the store app, or on the web when no store app is installed.
     */
    public static void openAppPage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Explains a denied permission. "Settings" opens the app's settings page for requestCode;
     * "Cancel" calls cancelListener. messageRes -1 gives the default message.
     */
    public static void showPermissionDialog(Activity activity, int messageRes, int requestCode, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(messageRes == -1 ? R.string.permission_message : messageRes)
                .setPositiveButton(R.string.go_to_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(android.R.string.cancel, cancelListener)
                .show();
    }
}
