/*
 * A compound layout that shows one statistic as two text lines: a dimmed date line and a line
 * describing the figures. The child views exist only after onFinishInflate has inflated the box
 * layout into this view, so both setValue methods must be called after inflation. One setValue
 * overload shows both lines. The other hides the date and shows plain text.
 */
package ru.drarelor.merchant.view.components.box.statistic;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;
import ru.drarelor.merchant.view.pages.statistic.StatisticTypeConverter;

public class StatisticInfo extends LinearLayout implements IStatisticInfo {

   private TextView dateView;
   private TextView priceView;

   public StatisticInfo(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      ((Activity) this.getContext()).getLayoutInflater().inflate(R.layout.statistic_info_box, this);
      setupViewItems();
   }

   /**
    * Must run after inflation, since the two ids exist only in the inflated box layout.
    */
   private void setupViewItems() {
      this.dateView = (TextView) this.findViewById(R.id.dateView);
      this.priceView = (TextView) this.findViewById(R.id.priceView);
   }

   @Override
   public void setValue(StatisticType type, int count, double price, long dateTime) {
      String formattedDate = SystemTools.formatDate3(getContext(), dateTime);
      // The prefix string and the date are wrapped in a font tag whose colour comes from a string
      // resource, so the resource must hold an HTML colour value.
      dateView.setText(Html.fromHtml("<font color='" + getContext().getString(R.string.default_text_lighting) + "'>" + getContext().getString(R.string.za) + " " + formattedDate + "</font>"), TextView.BufferType.SPANNABLE);
      dateView.setVisibility(VISIBLE);
      priceView.setText(StatisticTypeConverter.getDescription(getContext(), type, count, price));
      priceView.setVisibility(VISIBLE);
   }

   @Override
   public void setValue(String value) {
      // Only the price line is shown in this mode.
      dateView.setVisibility(GONE);
      priceView.setText(value);
   }
}
