package unnamed;

/** A named EQ curve: a preset (name from a string resource) or a user setting (nameResId 0). */
public class EqSetting {
    private int nameResId;
    private String name;
    private byte[] gains;

    public EqSetting(String name, byte[] gains) {
        this.name = name;
        // Both constructors and setGains clone the incoming array, but getGains returns the stored
        // one itself.
        this.gains = gains.clone();
    }

    public EqSetting(int nameResId, byte[] gains) {
        this.nameResId = nameResId;
        this.gains = gains.clone();
    }

    public int getNameResId() {
        return nameResId;
    }

    public String getName() {
        return name;
    }

    public byte[] getGains() {
        return gains;
    }

    public void setGains(byte[] gains) {
        this.gains = gains.clone();
    }
}
