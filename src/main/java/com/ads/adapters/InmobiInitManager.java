/*
 * Lazily created singleton that starts the InMobi SDK with a GDPR consent JSON object and reports
 * the result through the base adapter's OnInitSuccess and OnInitFaile callbacks. initPlatforSDK
 * makes sure initialisation runs on the main thread. The consent object is filled in from the
 * GDPR, EEA and personal-ads checks, but setConsetObject can replace it before init runs.
 * updatePrivacyStates forwards the age-restricted flag to the SDK.
 */
package com.ads.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.jh.utils.AgeRestrictionUtils;
import com.jh.utils.CommonUtils;
import com.jh.utils.UmpDialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiInitManager extends BaseSdkAdapter {
	static InmobiInitManager instance;
	/******inmobi gdpr strings******/
	private JSONObject consentObject = new JSONObject();

	/**
	 * Double-checked creation under the class lock, so only the first caller builds the instance.
	 */
	public static InmobiInitManager getInstance() {
		if (instance == null) {
			synchronized (InmobiInitManager.class) {
				if (instance == null) {
					instance = new InmobiInitManager();
				}
			}

		}
		return instance;
	}

	private InmobiInitManager() {
		TAG = "InmobiInitManager ";
	}

	private void initInmobiSDK(Context context) {

		boolean isIABGDPR = isExecuteStableGDPR(context);
		boolean isInternetPersonalizedAds = true;

		// On the IAB GDPR path, EEA users get "gdpr" set to "1" and a consent flag that follows
		// their personal-ads choice, while non-EEA users get no keys added. Otherwise both keys
		// are set as consented. isInternetPersonalizedAds is only used in the log line.
		if (isIABGDPR) {
			boolean isEnable = CommonUtils.getInstance().isLocationEea(context);
			boolean isAllowPersonalAds = CommonUtils.getInstance().isAllowPersonalAds(context);
			try {
				if (isEnable) {
					if (isAllowPersonalAds) {
						consentObject.put("gdpr_consent_available", true);
						isInternetPersonalizedAds = true;
					} else {
						consentObject.put("gdpr_consent_available", false);
						isInternetPersonalizedAds = false;
					}
					consentObject.put("gdpr", "1");
				} else {
					isInternetPersonalizedAds = false;
				}
			} catch (JSONException e) {
			}
		} else {
			try {
				consentObject.put("gdpr_consent_available", true);
				consentObject.put("gdpr", "1");
			} catch (JSONException e) {
			}
		}
		log(" UmpDialogUtil setHasUserConsent " + isInternetPersonalizedAds
				+ " getGDPRCustom " + UmpDialogUtil.getInstance().getGDPRCustom() + " isLocationEea "
				+ CommonUtils.getInstance().isLocationEea(context));

		// Keys already in the object are overwritten by the put calls above rather than removed.
		// On failure, the error message is kept in initErrorMsg before OnInitFaile is called.
		InMobiSdk.init(context, FIRSTID, consentObject, new SdkInitializationListener() {
			@Override
			public void onInitializationComplete(@Nullable Error error) {
				if (error == null) {
					OnInitSuccess("");
				} else {
					initErrorMsg = error.getMessage();
					OnInitFaile(error);

				}
			}
		});

	}

	@Override
	public void initPlatforSDK(final Context context) {

		// The SDK init is always started from the main thread; other callers are posted to the
		// main looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			initInmobiSDK(context);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					initInmobiSDK(context);
				}
			});
		}
	}

	// 设置是否为年龄受限用户
	public void setChildDirected(boolean isSubjectToGDPR) {
		InMobiSdk.setIsAgeRestricted(isSubjectToGDPR);
	}

	// 设置inmobi GDPR 值
	public void setConsetObject(JSONObject consetObject) {
		this.consentObject = consetObject;
	}

	@Override
	public void updatePrivacyStates() {
		setChildDirected(AgeRestrictionUtils.isAgeRestrictedUser());
	}

}
