package com.common.common.announcement.net;

import net.elrarix.ResponseResult;

/**
 * An announcement server answer's code and message.
 */
public class NetResultBean extends ResponseResult {
}
