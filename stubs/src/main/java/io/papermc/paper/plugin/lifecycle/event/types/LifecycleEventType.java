// Stand-in for Paper's io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType, not the real API.
package io.papermc.paper.plugin.lifecycle.event.types;

public record LifecycleEventType<E>(String name) {}
