package app.cache.keys;

import com.maticoo.sdk.video.exo.upstream.cache.l_2;
import com.maticoo.sdk.video.exo.upstream.q_2;

public final class CacheKeys {

    // Touches l_2 so that it is initialized together with this class.
    static {
        l_2 initialized = l_2.a;
    }

    public static String getCacheKey(q_2 dataSpec) {
        return dataSpec.h != null ? dataSpec.h : dataSpec.a.toString();
    }
}
