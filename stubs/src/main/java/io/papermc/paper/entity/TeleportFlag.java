// Stand-in for Paper's io.papermc.paper.entity.TeleportFlag, not the real API.
package io.papermc.paper.entity;

public interface TeleportFlag {
    enum EntityState implements TeleportFlag { RETAIN_PASSENGERS }
}
