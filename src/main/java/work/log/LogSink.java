package work.log;

import java.util.HashMap;

/**
 * object	日志处理器
 **/
public interface LogSink {

    /**
     * 打印过程日志
     */
    void printLog(String tag, String msg);

    /**
     * 上传日志
     */
    void upload(HashMap<String, Object> workTaskInfo);
}
