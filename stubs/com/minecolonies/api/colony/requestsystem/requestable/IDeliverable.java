// Stand-in for MineColonies' deliverable request: how many items it asks for.
package com.minecolonies.api.colony.requestsystem.requestable;

@FunctionalInterface
public interface IDeliverable {
    int getCount();
}
