// Stand-in for MineColonies' visitor data: a visitor staying at a tavern.
package com.minecolonies.api.colony;

public class IVisitorData {
}
