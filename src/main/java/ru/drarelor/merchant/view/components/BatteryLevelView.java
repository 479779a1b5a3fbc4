/*
 * Shows a horizontal bar for the stored battery level, with a caption, inside the inflated
 * battery_level layout. After XML inflation the view inflates that layout into itself. On layout
 * it reads the level and its update time from Settings and adds a TextView to the viewBox
 * container. The bar's width grows with the level and its colour comes from colorsMap using the
 * level rounded up to a multiple of ten. The caption in infoText shows the percentage and the
 * update time, or the undefined string when no level is stored.
 */
package ru.drarelor.merchant.view.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;

public class BatteryLevelView extends LinearLayout {
    /**
     * Bar colours keyed by multiples of ten from 10 to 100. Any other key gives null, and the bar
     * is then painted white.
     */
    private static final Map<Integer, String> colorsMap = new HashMap<>();
    static {
        colorsMap.put(100,"#009900");
        colorsMap.put(90, "#00FF33");
        colorsMap.put(80, "#66FF33");
        colorsMap.put(70, "#99FF33");
        colorsMap.put(60, "#CCFF00");
        colorsMap.put(50, "#FFFF00");
        colorsMap.put(40, "#FFCC00");
        colorsMap.put(30, "#FF9933");
        colorsMap.put(20, "#FF6600");
        colorsMap.put(10, "#CC3300");
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.battery_level, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.viewBox);

        // The bar is built only while viewBox has no children, so once a bar is added later layout
        // passes skip all of this. When no level is stored nothing is added, so the caption is
        // rebuilt on each layout.
        if (layout.getChildCount() <= 0)
        {
            Settings settings = new Settings(getContext());
            int batteryLevel = settings.getBatteryLevel();
            Date date = settings.getBatteryLevelUpdateDate();

            String msgInfo = getContext().getString(R.string.battery_level);

            if (batteryLevel >= 0)
            {
                msgInfo += " (" + batteryLevel + "%)";
                if (date != null)
                {
                    msgInfo += "\n" + getContext().getString(R.string.in) + " " + SystemTools.formatDate4(date);
                }

                // The bar spans at most 90% of the measured container width, in proportion to the
                // level. For example, width 400 at level 55 gives 400*0.9/100*55 = 198 pixels.
                int width = (int)((layout.getMeasuredWidth() * 0.9d) / 100d * batteryLevel);

                TextView textTitle = new TextView(getContext());
                textTitle.setLayoutParams(new RelativeLayout.LayoutParams(width, layout.getMeasuredHeight()));

                GradientDrawable background = new GradientDrawable();

                // The level is rounded up to a colour key. 55 gives ceil(5.5)*10 = 60, 100 stays
                // 100, and 0 gives 0, which has no entry.
                int roundedLevel = (int)Math.ceil((double)batteryLevel / 10d) * 10;
                String color = colorsMap.get(roundedLevel);

                Logger.log("bl="+roundedLevel+"; color="+color);

                if (color != null)
                {
                    background.setColor(Color.parseColor(color));
                }
                else
                {
                    background.setColor(Color.WHITE);
                }

                try
                {
                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < 16)
                    {
                        textTitle.setBackgroundDrawable(background);
                    }
                    else
                    {
                        textTitle.setBackground(background);
                    }
                }
                catch (Exception e)
                {
                    Logger.log(e);
                }

                layout.addView(textTitle);
            } else {
                // A negative stored level means there is no reading, so no bar is drawn and the
                // caption is replaced outright.
                msgInfo = getContext().getString(R.string.undefined);
            }

            TextView textTitle = (TextView)findViewById(R.id.infoText);
            textTitle.setText(msgInfo);
        }
    }
}
