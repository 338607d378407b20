package unnamed;

// LX SDK stand-in: one earbud's battery level, 0..100.
public class PowerSide {
    private final int powerLevel;

    public PowerSide(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public int getPowerLevel() {
        return powerLevel;
    }
}
