// Stands in for the android-wheel widget library (kankan.wheel, not on Maven Central): written from its callers.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel of the given items (shown with toString())
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // This stub throws outside the items, while the library returns null.
        return items[index].toString();
    }
}
