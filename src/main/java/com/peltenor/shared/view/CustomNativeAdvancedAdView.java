/*
 * Hosts two Google Mobile Ads native ad containers, one for app-install ads and one for content
 * ads, both inflated from one layout. Each render overload shows its own container and hides the
 * other with GONE. It then registers the asset views with the ad view, fills them from the ad, and
 * attaches the ad last. A null ad leaves the view as it was. Calling the two overloads in turn
 * switches which container is visible.
 */
package com.peltenor.shared.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.peltenor.shared.R;

/**
 * Native Ad Layout
 */

public class CustomNativeAdvancedAdView extends LinearLayout {
	/**
	 * Both containers are looked up once in initView and reused by every render call.
	 */
	NativeContentAdView nativeContentAdView;
	NativeAppInstallAdView nativeAppInstallAdView;


	public CustomNativeAdvancedAdView(Context context) {
		super(context);
		initView(context);
	}

	public CustomNativeAdvancedAdView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomNativeAdvancedAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Shared by all three constructors, so each instance inflates the layout once and finds both
	 * containers the same way.
	 */
	private void initView(Context context) {
		inflate(context, R.layout.custom_native_ad_view, this);
		nativeContentAdView = (NativeContentAdView)findViewById(R.id.ad_content_ad_id);
		nativeAppInstallAdView = (NativeAppInstallAdView)findViewById(R.id.ad_install_ad_id);
	}


	public void render(NativeAppInstallAd nativeAppInstallAd)
	{
		if(nativeAppInstallAd != null)
		{

			nativeAppInstallAdView.setVisibility(View.VISIBLE);
			nativeContentAdView.setVisibility(View.GONE);

			// Asset views are registered on the ad view before they are read back and cast below;
			// each id must name a view of the cast type, such as a Button for the call to action.
			nativeAppInstallAdView.setHeadlineView(nativeAppInstallAdView.findViewById(R.id.appinstall_headline));
			nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView.findViewById(R.id.appinstall_call_to_action));
			nativeAppInstallAdView.setIconView(nativeAppInstallAdView.findViewById(R.id.appinstall_app_icon));
			nativeAppInstallAdView.setPriceView(nativeAppInstallAdView.findViewById(R.id.appinstall_price));
			nativeAppInstallAdView.setStarRatingView(nativeAppInstallAdView.findViewById(R.id.appinstall_stars));
			nativeAppInstallAdView.setStoreView(nativeAppInstallAdView.findViewById(R.id.appinstall_store));

			((TextView)nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
			((Button)(nativeAppInstallAdView.getCallToActionView())).setText(nativeAppInstallAd.getCallToAction());
			((ImageView)(nativeAppInstallAdView.getIconView())).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
			// A missing price or store hides its view with INVISIBLE, which keeps its space so the
			// row does not shift.
			if (nativeAppInstallAd.getPrice() == null) {
				nativeAppInstallAdView.getPriceView().setVisibility(View.INVISIBLE);
			} else {
				nativeAppInstallAdView.getPriceView().setVisibility(View.VISIBLE);
				((TextView) nativeAppInstallAdView.getPriceView()).setText(nativeAppInstallAd.getPrice());
			}

			if (nativeAppInstallAd.getStore() == null) {
				nativeAppInstallAdView.getStoreView().setVisibility(View.INVISIBLE);
			} else {
				nativeAppInstallAdView.getStoreView().setVisibility(View.VISIBLE);
				((TextView) nativeAppInstallAdView.getStoreView()).setText(nativeAppInstallAd.getStore());
			}
			// A rating that is null or exactly 0 hides the stars; a rating of 4.5, for example, is
			// set on the RatingBar as 4.5f and then shown.
			if (nativeAppInstallAd.getStarRating() == null || nativeAppInstallAd.getStarRating() == 0d) {
				nativeAppInstallAdView.getStarRatingView().setVisibility(View.INVISIBLE);
			} else {
				((RatingBar) nativeAppInstallAdView.getStarRatingView())
						.setRating(nativeAppInstallAd.getStarRating().floatValue());
				nativeAppInstallAdView.getStarRatingView().setVisibility(View.VISIBLE);
			}
			// Attaching the ad comes last, after every asset view is registered and filled.
			nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
		}

	}

	public void render(NativeContentAd nativeContentAd)
	{
		if (nativeContentAd != null)
		{
			// Mirror of the app-install branch: the install container is removed with GONE and the
			// content container is shown.
			nativeAppInstallAdView.setVisibility(View.GONE);
			nativeContentAdView.setVisibility(View.VISIBLE);

			// The content path binds a logo and an advertiser instead of an icon, price, rating
			// and store.
			nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.contentad_headline));
			nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.contentad_call_to_action));

			nativeContentAdView.setLogoView(nativeContentAdView.findViewById(R.id.contentad_logo));
			nativeContentAdView.setAdvertiserView(nativeContentAdView.findViewById(R.id.contentad_advertiser));

			((TextView)nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
			((TextView)nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
			((TextView)nativeContentAdView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

			NativeAd.Image logoImage = nativeContentAd.getLogo();

			// A missing logo hides the image view but keeps its space; when present, the drawable
			// is set before the view is made visible.
			if (logoImage == null) {
				nativeContentAdView.getLogoView().setVisibility(View.INVISIBLE);
			} else {
				((ImageView) nativeContentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
				nativeContentAdView.getLogoView().setVisibility(View.VISIBLE);
			}

			// The ad is attached only after all content assets are in place.
			nativeContentAdView.setNativeAd(nativeContentAd);
		}
	}
}
