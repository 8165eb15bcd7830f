/*
 * Lets WheelView count and label items. A null array counts as empty, and a null element gives
 * null text, which the wheel skips when drawing and measures as zero width.
 */
package com.brasavel.widget.wheel;

/** Wheel items taken from an array; each item is shown by its toString(). */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    /** Returns the text of the item, or null outside the range. */
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return null;
        }
        return items[index].toString();
    }
}
