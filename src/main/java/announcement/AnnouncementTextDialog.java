/*
 * Shows a text announcement in which the title and HTML content from the announcement response
 * fill two text views. Links in the content are made tappable so they open in whatever app handles
 * the URL. onCreate builds the views, sizes the window from the screen metrics, and wires the
 * close control to the base class close logic. The nested span class carries each link's URL and
 * does the launch.
 */
package announcement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.common.common.utils.DisplayUtils;
import com.common.common.utils.Logger2;

public class AnnouncementTextDialog extends AnnouncementBaseDialog {

    public AnnouncementTextDialog(@NonNull Context context) {
        super(context);
    }

    public AnnouncementTextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews(Context context) {
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 绑定布局文件layout_announcement_text_dialog
        setContentView(context.getResources().getIdentifier("layout_announcement_text_dialog", "layout", context.getPackageName()));

        // 点击其他地方无法取消Dialog
        setCancelable(false);

        resizeWindow(context);

        String title = "";
        String content = "";
        int titleId = context.getResources().getIdentifier("announcement_title", "id", context.getPackageName());
        int contentId = context.getResources().getIdentifier("announcement_content", "id", context.getPackageName());
        int clickId = context.getResources().getIdentifier("announcement_click", "id", context.getPackageName());
        TextView titleTV = findViewById(titleId);
        TextView contentTV = findViewById(contentId);

        // Without dialog info, both strings stay empty, so the content is blank and the title view
        // is hidden.
        if(getDialogInfo() != null){
            title = getDialogInfo().getData().getAnnouncementInfoDTO().getAnnouncementTitle();
            content = getDialogInfo().getData().getAnnouncementInfoDTO().getAnnouncementContent();
        }
        Spanned spannedContent = Html.fromHtml(content);
        titleTV.setText(title);
        contentTV.setText(spannedContent);
        // Must run after setText, because it rewrites the spans of the text already in the view.
        textHtmlClick(context,contentTV);
        // An empty title hides its view with GONE, so the view takes no space.
        if(TextUtils.isEmpty(title)){
            titleTV.setVisibility(View.GONE);
        }
        findViewById(clickId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickDismissButton();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

    @Override
    public void resizeWindow(Context context) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Screen width over height; in portrait the dialog copies the screen's own shape.
        float scale = width * 1.0f / height;
        int maxWidth = DisplayUtils.dip2px(context, 300);
        int maxHeight = DisplayUtils.dip2px(context, 400);
        int dialogWidth = maxWidth;
        int dialogHeight = maxHeight;
        // On a 1080x1920 portrait screen, the width is 896 and the height is (int)(896/0.5625) =
        // 1592. On a 1920x1080 landscape screen, the height is 896 and the width is
        // (int)(896*1.27) = 1137. The 300x400 dp defaults remain only when the shorter side is not
        // positive.
        if (width <= height && width > 0) {
            dialogWidth = (int) (dm.widthPixels * 0.83);
            dialogHeight = (int) (dialogWidth / scale);
        } else if (height <= width && height > 0) {
            dialogHeight = (int) (dm.heightPixels * 0.83);
            dialogWidth = (int) (dialogHeight * 1.27f);
        }
        // Each side is then capped at the full screen size, without rescaling the other side.
        if (dialogHeight > height) {
            dialogHeight = height;
        }
        if (dialogWidth > width) {
            dialogWidth = width;
        }
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        layoutParams.dimAmount = 0.8f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 设置html文本中的url可以点击
     */
    public void textHtmlClick(Context context, TextView textView) {

        // 开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod sends taps inside the text to its ClickableSpan ranges; text that is
        // not Spannable is left as it is.
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // All spans copied from the HTML result are removed, so afterward only the link ranges
            // added back below carry a span, each at the same start and end as the URLSpan it
            // replaces.
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                UrlClickSpan clickSpan = new UrlClickSpan(url.getURL(), context);
                style.setSpan(clickSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    /**
     * Clickable link span that keeps its own URL and the context used to start the viewer.
     */
    private static class UrlClickSpan extends ClickableSpan {

        private String url;

        private Context context;

        UrlClickSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is launched only when some activity resolves it, which avoids an
            // ActivityNotFoundException for URLs that no installed app can open.
            if (null != intent.resolveActivity(context.getPackageManager())) {
                safedkStartActivity(context, intent);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Link text takes the paint's link color and is drawn without the default underline.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
        /**
         * Logs a fixed trace line, then starts the activity unless the intent is null.
         */
        public static void safedkStartActivity(Context context, Intent intent) {
            Logger2.LogD("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if(intent == null) return;
            context.startActivity(intent);
        }	}
}
