// Stand-in for the Paper/Bukkit API, which no registry here serves: only what the plug-in calls, with plain state.
package org.bukkit;

import java.util.Locale;

/** A "namespace:key" identifier, such as the persistent-data keys of a plug-in. */
public final class NamespacedKey {
    private final String namespace, key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    /** "ns:key", or "key" in the minecraft namespace; null for an empty part or more than one colon. */
    public static NamespacedKey fromString(String value) {
        String[] parts = value.split(":", -1);
        if (parts.length > 2 || parts[parts.length - 1].isEmpty() || parts.length == 2 && parts[0].isEmpty()) return null;
        return parts.length == 2 ? new NamespacedKey(parts[0], parts[1]) : new NamespacedKey("minecraft", parts[0]);
    }

    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
