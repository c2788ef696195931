package online.pelnemex;

/**
 * 在线时长数据回调
 */
public interface LiveTimeListener {
    /**
     * 在线回调
     *
     * @param totalTimes   总时长
     * @param saveTimeAgo 保存时间区间
     */
    void onLiveTimeSave(Long totalTimes, int saveTimeAgo);
}
