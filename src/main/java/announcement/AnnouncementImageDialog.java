/*
 * Shows an announcement as one image above a close control; the image is a PNG read from the app's
 * external files directory and named after the dialog's name. The image's width-to-height ratio is
 * measured during onCreate and then drives resizeWindow. That method fits the image plus a fixed
 * 60 dp button strip into about 83% of the screen. Tapping the control goes through the base class
 * close logic.
 */
package announcement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.common.common.utils.ArithUtil;
import com.common.common.utils.DisplayUtils;

import java.io.File;

public class AnnouncementImageDialog extends AnnouncementBaseDialog {

    /**
     * Base name of the PNG file; it must be set before the dialog is created, because initViews
     * reads it.
     */
    private String name;

    /**
     * Image width over height; it stays 0 until initViews decodes the file.
     */
    private float aspectRatio;

    public AnnouncementImageDialog(@NonNull Context context) {
        super(context);
    }

    public AnnouncementImageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initViews(Context context) {
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 绑定布局文件layout_announcement_image_dialog
        setContentView(context.getResources().getIdentifier("layout_announcement_image_dialog", "layout", context.getPackageName()));

        // 点击其他地方无法取消Dialog
        setCancelable(false);
        File file = new File(context.getExternalFilesDir(null), this.getName()+".png");
        final Bitmap bitmap;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeFile(file.getPath(), options);


        // The ratio must be stored before resizeWindow runs, because that method divides and
        // multiplies by it; for a 600x800 image the ratio is 0.75.
        this.aspectRatio = (float) ArithUtil.div(options.outWidth, options.outHeight, 2);
        resizeWindow(context);

        int imageId = context.getResources().getIdentifier("announcement_image", "id", context.getPackageName());
        int clickId = context.getResources().getIdentifier("announcement_click", "id", context.getPackageName());
        ImageView imageIV = findViewById(imageId);

        imageIV.setImageBitmap(bitmap);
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
        int maxWidth = DisplayUtils.dip2px(context, 300);
        int maxHeight = DisplayUtils.dip2px(context, 400);
        int dialogWidth = maxWidth;
        int dialogHeight = maxHeight;

        int buttonHeight = DisplayUtils.dip2px(context, 60);

        // The shorter screen side sets the size at 83%. On a 1080x1920 portrait screen with ratio
        // 0.75 and a 180 px strip, the width is 896 and the height is (int)(896/0.75)+180 = 1374.
        // In landscape, the image gets the height left after the strip, and the width follows the
        // ratio.
        if (width <= height && width > 0) {
            dialogWidth = (int) (width * 0.83);
            dialogHeight = (int) (dialogWidth / aspectRatio) + buttonHeight;
        } else if (height <= width && height > 0) {
            dialogHeight = (int) (height * 0.83);
            dialogWidth = (int) ((dialogHeight - buttonHeight) * aspectRatio);
        }

        // An image that overflows the screen has both sides scaled by the same factor; on
        // 1920x1080 with ratio 4, the width of 2864 becomes 1593 and the height of 896 becomes
        // 498.
        if (dialogWidth > width) {
            float scale = width * 0.83f / dialogWidth;
            dialogWidth = (int) (width * 0.83f);
            dialogHeight = (int) (dialogHeight * scale);
        }
        if (dialogHeight > height) {
            float scale = height * 0.83f / dialogHeight;
            dialogHeight = (int) (height * 0.83f);
            dialogWidth = (int) (dialogWidth * scale);
        }
        log("width:" + width + ",height:" + height + ",dialogWidth:" + dialogWidth + ",dialogHeight:" + dialogHeight+ ",otherHeight:" + buttonHeight);
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        layoutParams.dimAmount = 0.8f;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
