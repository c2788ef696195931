/*
 * Shows a consent notice in a dialog with tappable terms-of-service and privacy-policy links,
 * built from string resources looked up by name. Whether it appears depends on a GDPRCustom value.
 * When the OS country is BR, that value defaults to "2" and is replaced by the online config value
 * if one exists; other countries take the online value as is. showCustomizeDialog shows the notice
 * only when the value is "2" and the user has not yet tapped the button. Tapping stores
 * HAS_AGREE_CUSTOMIZE_UMP as true, so the notice is not shown again. Analytics events are sent
 * when the dialog is shown and when the button is clicked.
 */
package com.jh.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.common.AppEventManager;
import com.common.common.act.v2.ActivityRegistry;
import com.common.common.utils.Logger2;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.game.GameActHelper;
import com.common.common.AppContext;
import com.common.common.utils.DevicesUtils;
import resource.ResourceHelper;

import java.util.HashMap;

public class UmpDialogUtil {
  private static volatile UmpDialogUtil                 instance;
  private final           String                        TAG               = "UmpDialogUtil ";
  /**
   * Null until the constructor sets the BR default or getGDPRCustom resolves it.
   */
  private                 String                        GDPRCustom;
  /**
   * Once set to true, later calls to getGDPRCustom return the stored value without reading the
   * online config again.
   */
  private volatile        boolean                       hasGetGDPRCustom  = false;
  /**
   * SharedPreferences key recording that the user tapped the dialog button.
   */
  public                  String                        HAS_AGREE_CUSTOMIZE_UMP = "HAS_AGREE_CUSTOMIZE_UMP";
  private                 String                        country           = "";



  private UmpDialogUtil() {
    country = DevicesUtils.getOsCountryCode(AppContext.curApp());
    // The country comparison ignores case, so "br" also gets the default "2".
    if (!TextUtils.isEmpty(country) && "BR".equalsIgnoreCase(country)){
      GDPRCustom = "2";
    }
    log(" country "  + country + " GDPRCustom 默认值" + GDPRCustom);

  }

  public static UmpDialogUtil getInstance() {
    if (instance == null) {
      synchronized (UmpDialogUtil.class) {
        if (instance == null) {
          instance = new UmpDialogUtil();
        }
      }
    }
    return instance;
  }


  /**
   * Falls back to "NEXT" when the activity is unusable, when the next_ump resource is missing (id
   * -1), or when that resource is empty.
   */
  private String getNextText(Activity activity) {
    if (activity == null || activity.isFinishing()){
      return "NEXT";
    }

    String text = "NEXT";
    int nextId = ResourceHelper.getIdByName("string", "next_ump");
    if (nextId != -1){
      text = activity.getResources().getString(nextId);
      if (TextUtils.isEmpty(text)){
        text = "NEXT";
      }
    }
    return text;
  }


  /**
   * Returns null, which stops the dialog from showing, if the activity is unusable, any of the
   * seven resource ids is missing, or any piece of text is empty.
   */
  private SpannableString getSpannableString(Activity activity) {

    if (activity == null || activity.isFinishing()){
      return null;
    }
    int productId = ResourceHelper.getIdByName("string", "product_ump");
    int introductionPartOneId = ResourceHelper.getIdByName("string", "introduction_part_one_ump");
    int introductionPartTwoId = ResourceHelper.getIdByName("string", "introduction_part_two_ump");
    int termsServiceId = ResourceHelper.getIdByName("string", "terms_service_ump");
    int introductionPartThereId = ResourceHelper.getIdByName("string", "introduction_part_there_ump");
    int privacyPolicyId = ResourceHelper.getIdByName("string", "privacy_policy_ump");
    int introductionPartFourId = ResourceHelper.getIdByName("string", "introduction_part_four_ump");

    // ResourceHelper returns -1 for a name it cannot find; each id is logged so the missing one
    // can be spotted.
    if (productId == -1 || introductionPartOneId == -1 || introductionPartTwoId == -1 || termsServiceId == -1 ||
        introductionPartThereId == -1 || privacyPolicyId == -1 || introductionPartFourId == -1){
      log(" productId " + productId);
      log(" introductionPartOneId " + introductionPartOneId);
      log(" introductionPartTwoId " + introductionPartTwoId);
      log(" termsServiceId " + termsServiceId);
      log(" introductionPartThereId " + introductionPartThereId);
      log(" privacyPolicyId " + privacyPolicyId);
      log(" introductionPartFourId " + introductionPartFourId);
      return null;
    }

    // The app name from GameActHelper is preferred, and the product_ump resource is used only when
    // that name is empty.
    String product = GameActHelper.getAppNameStatic();
    if (TextUtils.isEmpty(product)) {
      product = activity.getResources().getString(productId);
    }
    // The trailing space separates the introduction from the terms link text that follows.
    String splice1 = activity.getResources().getString(introductionPartOneId) + " "  + product +
        activity.getResources().getString(introductionPartTwoId) + " " ;
    String termsOfService = activity.getResources().getString(termsServiceId);
    String splice2 = " " + activity.getResources().getString(introductionPartThereId) + " ";
    String privacyPolicy = activity.getResources().getString(privacyPolicyId);
    // A period closes the link sentence, and the fourth part starts on a new line.
    String splice3 = "." + "\n" + activity.getResources().getString(introductionPartFourId);

    if (TextUtils.isEmpty(product) || TextUtils.isEmpty(splice1) || TextUtils.isEmpty(termsOfService) ||
        TextUtils.isEmpty(splice2) || TextUtils.isEmpty(privacyPolicy) || TextUtils.isEmpty(splice3)) {
      log(" product " + product);
      log(" splice1 " + splice1);
      log(" termsOfService " + termsOfService);
      log(" splice2 " + splice2);
      log(" privacyPolicy " + privacyPolicy);
      log(" splice3 " + splice3);
      return null;
    }

    // The text is built as introduction, terms, connector, privacy policy and closing text, and
    // the span offsets below depend on this order.
    String textContent = splice1 + termsOfService + splice2 + privacyPolicy + splice3;

    SpannableString spannableString = new SpannableString(textContent);
    spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, textContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Offsets come from the piece lengths; for example, with splice1 of 40 characters, terms of
    // 16, splice2 of 5 and privacy of 14, terms covers 40 to 56 and privacy covers 61 to 75.
    int splice1Length = splice1.length();
    int termsOfServiceEnd = splice1Length + termsOfService.length();
    int splice2Length = splice2.length();
    int privacyPolicyEnd = termsOfServiceEnd + splice2Length + privacyPolicy.length();

    // 设置TextView的SpannableString
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), splice1Length, termsOfServiceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Click type 0 opens the terms of service and type 1 opens the privacy policy, both over the
    // same ranges that are bolded.
    spannableString.setSpan(new TermsPrivacySpan(0), splice1Length, termsOfServiceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new StyleSpan(Typeface.BOLD), termsOfServiceEnd + splice2Length, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableString.setSpan(new TermsPrivacySpan(1), termsOfServiceEnd + splice2Length, privacyPolicyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  /**
   * The span gets taps only because the TextView uses LinkMovementMethod; any clickType other than
   * 0 or 1 does nothing.
   */
  private static class TermsPrivacySpan extends ClickableSpan {
      private final int clickType;

      public TermsPrivacySpan(int clickType){
        this.clickType = clickType;
      }

      @Override
      public void onClick(View widget) {
        if (clickType == 0){
          GameActHelper.gotoTermsServiceStatic();
        }else if (clickType == 1){
          GameActHelper.gotoPrivacyPolicyStatic();
        }
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // The base class applies link colour and underline; the colour is then forced to black to
        // match the surrounding text.
        super.updateDrawState(ds);

        // 自定义颜色
        ds.setColor(Color.BLACK); // 设置文本颜色为黑色

        // 加粗并显示下划线
        ds.setFakeBoldText(true);
        // Keeps the underline so the black link text still looks tappable.
        ds.setUnderlineText(true);
      }
    }

  private void log(String content) {
    Logger2.LogD(TAG + content);
  }



  /**
   * Builds a padded TextView inside a centred LinearLayout and wraps it in an AlertDialog; nothing
   * is shown if the activity is unusable or the text cannot be built.
   */
  private void showUmpDialog(Activity activity) {
    if (activity == null || activity.isFinishing()){
      log(" showUmpDialog activity null " + activity);
      return;
    }

    SpannableString spannableString = getSpannableString(activity);
    if (spannableString == null){
      log(" showUmpDialog failure spannableString null ");
      return;
    }
    TextView textView = new TextView(activity);
    // Padding is in pixels, while setTextSize(16) is in scaled pixels.
    textView.setPadding(50,50,50,50);
    textView.setTextSize(16);
    textView.setText(spannableString);

    // Without this movement method the ClickableSpans would not respond to taps.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    // A transparent highlight keeps a tapped link from being tinted.
    textView.setHighlightColor(ContextCompat.getColor(activity, android.R.color.transparent));
    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setGravity(Gravity.CENTER);
    linearLayout.addView(textView);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(linearLayout);


    builder.setPositiveButton(getNextText(activity), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        log(" onClick ");
        uploadTestEvent("UMP_POP", "CLICK");
        // Stored before dismissing, so showCustomizeDialog will not show the dialog again.
        SharedPreferencesUtil.getInstance().setBoolean(HAS_AGREE_CUSTOMIZE_UMP, true);
        dialog.dismiss();
      }
    });

    // With no cancel by back press and none by outside touch (below), the button is the only way
    // to close the dialog.
    builder.setCancelable(false);

    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
    // The SHOW event is sent only after the dialog is actually displayed.
    uploadTestEvent("UMP_POP", "SHOW");

  }


  /**
   * Sends an ads_sdk_test event whose status field holds the type and whose name field holds the
   * value.
   */
  private void uploadTestEvent(String type, String value) {
    log(" uploadTestEvent-> value:" + value + " status " + type);
    HashMap<String, Object> map = new HashMap<>(2);
    map.put("status", type);
    map.put("name", value);
    AppEventManager.onNewEvent("ads_sdk_test", map, new int[]{1});
  }

  /**
   * Resolved once per process, so later changes to the online config are not seen; in BR an empty
   * online value keeps "2", while other countries take the online value unchanged.
   */
  public String getGDPRCustom() {
    if (!hasGetGDPRCustom) {
      hasGetGDPRCustom = true;
      String paramsGDPRCustom = AppEventManager.getOnlineConfigParams("GDPRCustom");
      if (!TextUtils.isEmpty(country) && "BR".equalsIgnoreCase(country)){
        if (!TextUtils.isEmpty(paramsGDPRCustom)){
          GDPRCustom = paramsGDPRCustom;
        }else {
          GDPRCustom = "2";
        }
      }else {
        GDPRCustom = paramsGDPRCustom;
      }
    }

    return GDPRCustom;
  }

  /**
   * Defaults to true when nothing is stored, so a user who was never shown the dialog counts as
   * consenting.
   */
  public boolean isUserConsent(){
    return SharedPreferencesUtil.getInstance().getBoolean(HAS_AGREE_CUSTOMIZE_UMP, true);
  }

  public void showCustomizeDialog(){

    String GDPRCustom = getGDPRCustom();

    // Defaults to false here, unlike isUserConsent, so a user with no stored answer is shown the
    // dialog.
    boolean hasAgree = SharedPreferencesUtil.getInstance().getBoolean(HAS_AGREE_CUSTOMIZE_UMP, false);
    // TextUtils.equals accepts null, so an unresolved GDPRCustom simply does not match "2".
    if (TextUtils.equals("2", GDPRCustom) && !hasAgree){
      // In merge mode the game template's activity hosts the dialog; otherwise the start
      // template's activity does.
      showUmpDialog(ActivityRegistry.getInstance().isMergeMode()?
          ActivityRegistry.getInstance().getGameTemplate().getAct() : ActivityRegistry.getInstance().getStartTemplate().getAct());
    }
    log(" showCustomizeDialog gdprCustom " + GDPRCustom + " hasAgreeCustomizeUmp " + hasAgree);
  }

}
