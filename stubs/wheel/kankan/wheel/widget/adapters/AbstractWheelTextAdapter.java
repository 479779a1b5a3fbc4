// Stands in for the android-wheel widget library (kankan.wheel, not on Maven Central): written from its callers.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel items shown as one-line text views
 */
public abstract class AbstractWheelTextAdapter {
    private static final int TEXT_COLOR = 0xFF101010;
    private static final int TEXT_SIZE_SP = 24;

    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * View of the item at index (convertView is reused when given), null outside the items
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // This stub always builds a TextView and ignores parent, while the library can inflate a
        // given item layout instead.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    protected void configureTextView(TextView view) {
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        view.setTextColor(TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TEXT_SIZE_SP);
        view.setLines(1);
        view.setPadding(padding, padding, padding, padding);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
