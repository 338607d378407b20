// Jieli SDK stand-in (stubs/): scan filter option.
package unnamed;

public class BleScanOption {
    private int bleScanStrategy;

    public static BleScanOption createDefaultOption() {
        return new BleScanOption();
    }

    public BleScanOption setBleScanStrategy(int strategy) {
        bleScanStrategy = strategy;
        return this;
    }

    public int getBleScanStrategy() {
        return bleScanStrategy;
    }
}
