// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager, not the real
// API: keeps the handlers until the server fires their event.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;

public class LifecycleEventManager {
    private record Entry<E>(LifecycleEventType<E> type, LifecycleEventHandler<? super E> handler) {}

    private final List<Entry<?>> entries = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<E> type, LifecycleEventHandler<? super E> handler) {
        entries.add(new Entry<>(type, handler));
    }

    /**
     * Paper exposes no public fire; here the matching handlers run synchronously, in the order
     * they were registered.
     */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<E> type, E event) {
        for (Entry<?> e : entries) if (e.type() == type) ((LifecycleEventHandler<E>) e.handler()).run(event);
    }
}
