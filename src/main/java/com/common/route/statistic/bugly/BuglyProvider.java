/*
 * Route interface for crash reporting. It covers init with a Context, whether an exception
 * happened, posting caught throwables or detailed reports, active events, and extra key-value
 * pairs.
 */
package com.common.route.statistic.bugly;

import android.content.Context;
import java.util.Map;

/**
 * Route to the BuglyProvider.
 */
public interface BuglyProvider {
    void initBugly(Context context);

    boolean isHappenException();

    void postCatchedException(Throwable throwable);

    void reportActiveEvent(String eventId, Map data);

    void reportException(int crashType, String errorType, String errorMessage, String errorStackTrace, boolean printLog);

    void setExceptionExtrasFromGameStatic(String key, String value);
}
