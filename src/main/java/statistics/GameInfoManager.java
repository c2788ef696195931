/*
 * A single eagerly created instance reads game details from GlobalParams on every call, converting
 * them through ObjectUtil with defaults of "" for text and 0 for the level. Nothing is cached, so
 * a change to the params shows up on the next call.
 */
package statistics;

import com.common.common.AppEventManager;
import com.common.common.utils.GlobalParams;
import com.common.common.utils.ObjectUtil;

/**
 * What the game tells of itself through the global params (game_name, mode_name, mode_level).
 */
public class GameInfoManager {
    private static final GameInfoManager instance = new GameInfoManager();

    public static GameInfoManager getInstance() {
        return instance;
    }

    public String getGameName() {
        return ObjectUtil.ObjectToStringDef(GlobalParams.getInstance().getGParamObject("game_name"), "");
    }

    public String getModeName() {
        return ObjectUtil.ObjectToStringDef(GlobalParams.getInstance().getGParamObject("mode_name"), "");
    }

    public int getModeLevel() {
        return ObjectUtil.ObjectToIntDef(GlobalParams.getInstance().getGParamObject("mode_level"), 0);
    }

    /**
     * Whether crash reports take all threads and ANR traces (online bugly_load_all_info 1).
     */
    public boolean buglyLoadAllInfoFilter() {
        // Any online value other than 1, a missing one included, gives false.
        return ObjectUtil.ObjectToIntDef(AppEventManager.getOnlineConfigParams("bugly_load_all_info"), 0) == 1;
    }
}
