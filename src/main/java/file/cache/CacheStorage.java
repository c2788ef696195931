/*
 * Contract for a named cache store with a path, a type, a clear operation, and per-entry validity
 * and length checks.
 */
package file.cache;

import com.bykv.vk.openvk.Kjv.Kjv.Kjv.GNk.GNk;

public interface CacheStorage {
    void clear();

    String getName();

    String getPath();

    String getType();

    boolean isValid(GNk entry);
    long getLength(GNk entry);

    void setPath(String str);
}
