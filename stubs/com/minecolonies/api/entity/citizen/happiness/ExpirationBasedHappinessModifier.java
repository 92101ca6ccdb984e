// Stand-in for MineColonies' happiness modifier: an id, a weight and a value (the stand-in world has
// no days, so it never expires).
package com.minecolonies.api.entity.citizen.happiness;

public class ExpirationBasedHappinessModifier {
    private final String id;
    private final double weight;
    private final StaticHappinessSupplier supplier;

    public ExpirationBasedHappinessModifier(String id, double weight, StaticHappinessSupplier supplier, int days) {
        this.id = id;
        this.weight = weight;
        this.supplier = supplier;
    }

    public String getId() {
        return id;
    }

    /** What this modifier adds to happiness: weight x value. */
    public double getFactor() {
        return weight * supplier.getValue();
    }
}
