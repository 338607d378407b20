// Jieli SDK stand-in (stubs/): the earbuds' volume report.
package unnamed;

public class VolumeChangeInfo {
    private final int volume;
    private final int maxVol;

    public VolumeChangeInfo(int volume, int maxVol) {
        this.volume = volume;
        this.maxVol = maxVol;
    }

    @Override
    public String toString() {
        return "VolumeChangeInfo{volume=" + volume + ", maxVol=" + maxVol + '}';
    }
}
