/*
 * Describes one compression option of a choice list, with a checked flag for the one currently
 * picked.
 */
package com.pribelio.videotomp3.videotrimmer.model;

/**
 * One compression choice: target resolution, size reduction in percent and estimated size.
 */
public class CompressItem {

    private final int resolution;
    private final int percent;
    /**
     * Estimated output size, kept as a double.
     */
    private final double size;
    /**
     * This field is public and also has a setter; both change the same flag.
     */
    public boolean checked;

    public CompressItem(int resolution, int percent, double size) {
        this.resolution = resolution;
        this.percent = percent;
        this.size = size;
    }

    public int getResolution() {
        return resolution;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Estimated size in bytes.
     */
    public double getSize() {
        return size;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
