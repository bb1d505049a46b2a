package com;

/**
 * The trim's values: label is the source path, position the slice start and total the slice end,
 * both in ms.
 */
public class ProgressTracker {

    private String label;
    private int position;
    private int total;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /** The length of the slice. */
    public int getRemaining() {
        // Example: position 1000 and total 3000 give 2000 ms. If total is never set, it stays 0
        // and this is minus position.
        return total - position;
    }
}
