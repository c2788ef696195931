/*
 * Returns an empty header map for any data spec, argument ignored.
 */
package video.headers;

import com.maticoo.sdk.video.exo.upstream.m_2;

import java.util.Collections;
import java.util.Map;

public final class HttpHeadersUtils {
    
    /**
     * 始终返回空映射
     * 
     * @param dataSpec 未使用
     * @return 空映射
     */
    public static Map emptyHeaders(m_2 dataSpec) {
        // This map is immutable.
        return Collections.emptyMap();
    }
}
