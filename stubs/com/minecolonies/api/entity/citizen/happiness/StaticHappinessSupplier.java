// Stand-in for MineColonies' fixed happiness value.
package com.minecolonies.api.entity.citizen.happiness;

public class StaticHappinessSupplier {
    private final double value;

    public StaticHappinessSupplier(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
