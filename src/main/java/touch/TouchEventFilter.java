package touch;

import android.view.MotionEvent;

import io.odeeo.internal.s0.j_2;

public final class TouchEventFilter {
    
    /**
     * 判断是否应该拦截触摸事件
     * 
     * @param target 事件目标
     * @param motionEvent 运动事件
     * @return 始终为 false
     */
    public static boolean shouldIntercept(j_2.a_2 target, MotionEvent motionEvent) {
        // 从不拦截
        return false;
    }
}
