// Stand-in for the kankan wheel library (not served): the items of a wheel.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
