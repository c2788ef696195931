package video.prepare;

import com.maticoo.sdk.video.exo.A0;

/**
 * 视频准备助手
 */
public final class VideoPrepareHelper {
    
    /**
     * 空实现，不做任何处理
     */
    public static void prepare(A0 player) {
    }
}
