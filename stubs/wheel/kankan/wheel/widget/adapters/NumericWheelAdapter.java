// Stands in for the android-wheel widget library (kankan.wheel, not on Maven Central): written from its callers.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel of the whole numbers minValue..maxValue (both included)
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // The library returns null outside the range, but this stub does not.
        return Integer.toString(minValue + index);
    }
}
