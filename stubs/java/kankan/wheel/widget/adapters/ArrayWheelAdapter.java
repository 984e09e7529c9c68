// Stand-in for the kankan wheel library (not served): a wheel adapter over an array; items show their text.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    public T getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = getItem(index);
        return item == null ? null : item.toString();
    }
}
