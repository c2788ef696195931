/*
 * Looks up a resource id by type and name in the current app's package, turning getIdentifier's 0
 * for "not found" into -1.
 */
package resource;

import com.common.common.AppContext;

public class ResourceHelper {
    /**
     * The id of the app's resource of that type and name, -1 when there is none.
     */
    public static int getIdByName(String type, String name) {
        int id = AppContext.curApp().getResources().getIdentifier(name, type, AppContext.curApp().getPackageName());
        return id == 0 ? -1 : id;
    }
}
