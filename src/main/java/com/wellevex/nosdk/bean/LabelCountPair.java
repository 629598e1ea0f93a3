/*
 * Holds a label with a mutable count and a fixed index; after construction only count can change,
 * through setCount.
 */
package com.wellevex.nosdk.bean;

public class LabelCountPair {
    private String label;
    private int count;
    private int index;

    /**
     * Leaves label null and count and index at 0.
     */
    public LabelCountPair() {
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }


    public LabelCountPair(String label, int count, int index) {
        this.label = label;
        this.count = count;
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
