// Stands in for the android-wheel widget library (kankan.wheel, not on Maven Central): written from its callers.
package kankan.wheel.widget;

/**
 * Called when the current item of a wheel changes
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
