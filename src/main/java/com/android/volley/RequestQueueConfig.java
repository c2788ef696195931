/*
 * Builds Volley request queues with a chosen number of network threads, 4 by default, separate
 * from the shared queue.
 */
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Settings of a request queue of its own.
 */
public class RequestQueueConfig {
    private int threadPoolSize = 4;

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    /**
     * A started queue with these settings, without a response cache.
     */
    public RequestQueue newRequestQueue(Context context) {
        // With NoCache every request goes to the network. The queue is started before it is
        // returned, so requests can be added at once. The context argument is not used.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), threadPoolSize);
        queue.start();
        return queue;
    }
}
