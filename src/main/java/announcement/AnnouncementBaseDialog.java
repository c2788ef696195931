/*
 * Base for announcement dialogs: it holds the fetched announcement response, reports each show and
 * close through AnnouncementReporter, and turns the response's click behavior into a close action.
 * Subclasses build their views in onCreate and override the empty resizeWindow hook to size the
 * window.
 */
package announcement;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.common.common.act.v2.ActivityRegistry;
import com.common.common.announcement.net.AnnouncementGetInfoResponse;
import com.common.common.utils.Logger2;

import announcementreport.AnnouncementReporter;

public class AnnouncementBaseDialog extends Dialog {

    private static String TAG = "AnnouncementBaseDialog";

    public AnnouncementBaseDialog(@NonNull Context context) {
        super(context);
    }

    public AnnouncementBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Must be called before the dialog is shown; with no info set, the close button does nothing
     * and getClickBehavior yields 0.
     */
    public void setDialogInfo(AnnouncementGetInfoResponse dialogInfo) {
        this.dialogInfo = dialogInfo;
    }

    private AnnouncementGetInfoResponse dialogInfo;

    public AnnouncementGetInfoResponse getDialogInfo() {
        return dialogInfo;
    }

    @Override
    public void show(){
        super.show();
        AnnouncementReporter.onShow();
    }

    public void resizeWindow(Context context) {
    }


    /**
     * Behavior 1 dismisses and also finishes the game template activity when one is registered,
     * and 2 only dismisses; any other value, including the 0 fallback, is reported but leaves the
     * dialog open.
     */
    public void clickDismissButton() {
        if(dialogInfo != null){
            int type = getClickBehavior();
            AnnouncementReporter.onClose(type);
            if(type == 1){
                dismiss();
                if (ActivityRegistry.getInstance().getGameTemplate() != null) {
                    ActivityRegistry.getInstance().getGameTemplate().finishAct();
                }
            }else if(type == 2){
                dismiss();
            }
        }
    }


    public void log(String msg){
        Logger2.LogD(TAG, TAG+"-"+msg);
    }

    public int getClickBehavior(){
        int result = 0;
        log("getClickBehavior");
        if(dialogInfo != null){
            result = dialogInfo.getData().getAnnouncementInfoDTO().getClickBehavior();
        }
        log("getClickBehavior---result:"+result);
        return result;
    }
}
