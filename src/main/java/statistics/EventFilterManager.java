/*
 * Turns the filter config into a set of event names and answers membership checks against it. Each
 * parse builds a new set and swaps it in whole, so isFiltered sees either the old list or the new
 * one, never a half-built set.
 */
package statistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The events the online config (nds_event_filter) holds back from the event pipeline: a JSON array
 * of event names, or the names in one comma-separated text.
 */
public class EventFilterManager {
    private static final EventFilterManager instance = new EventFilterManager();
    private volatile Set<String> filtered = Collections.emptySet();

    public static EventFilterManager getInstance() {
        return instance;
    }

    public void parseEventFilter(JsonElement filter) {
        Set<String> names = new HashSet<>();
        if (filter != null && filter.isJsonPrimitive()) {
            String text = filter.getAsString().trim();
            // Text starting with "[" is parsed again as JSON; invalid JSON throws here, before
            // filtered is assigned, so the previous set stays.
            filter = text.startsWith("[") ? JsonParser.parseString(text) : null;
            if (filter == null) {
                // Example: " a, b ,,c" yields {a, b, c}, because blank pieces are dropped and the
                // rest are trimmed.
                for (String name : text.split(",")) {
                    if (!name.trim().isEmpty()) {
                        names.add(name.trim());
                    }
                }
            }
        }
        if (filter != null && filter.isJsonArray()) {
            for (JsonElement name : (JsonArray) filter) {
                names.add(name.getAsString());
            }
        }
        // A null filter or a JSON object reaches here with no names, which clears the filter.
        filtered = names;
    }

    public boolean isFiltered(String eventId) {
        return filtered.contains(eventId);
    }
}
