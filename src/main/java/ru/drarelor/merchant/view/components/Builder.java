/*
 * Static factories that build Android views in code for info and settings screens. The title/value
 * create overloads and createContact return horizontal LinearLayouts holding a title TextView and
 * a value view, which may be plain, underlined and clickable, or an EditText. When the app has a
 * bg_separator drawable it is used as the row background. Separately, fillTable and
 * fillDoubleTable lay out Setting objects in a TableLayout, one or two per row. Both use getView,
 * which inflates a layout chosen by SettingType and wires the clicks. A click writes the new
 * checked state back into the Setting and then calls the CheckedHandler.
 */
package ru.drarelor.merchant.view.components;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.view.pages.settings.CheckedHandler;

public class Builder
{
    public static LinearLayout create(Context context, String title, String value, boolean isBold)
    {
        // Both the title and the value are right-aligned, and the separator background is on.
        return create(context, title, value, Gravity.RIGHT, Gravity.RIGHT, true, isBold);
    }

    public static LinearLayout create(Context context, String title, Integer value, boolean isBold)
    {
        return create(context, title, String.valueOf(value), isBold);
    }

    public static View create(Context context, String value, TextWatcher textWatcher)
    {
        // The context must be an Activity, because createEditableValue casts it to get the layout
        // inflater.
        return createEditableValue(context, value, textWatcher);
    }

    public static View create(Context context, String value, TextWatcher textWatcher, int maxlength)
    {
        return createEditableValue(context, value, textWatcher, maxlength);
    }

    public static LinearLayout create(Context context, String title, Integer value, View.OnClickListener listener)
    {
        return create(context, title, String.valueOf(value), listener);
    }

    public static LinearLayout create(Context context, String title, String value, View.OnClickListener listener)
    {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        // getIdentifier looks the drawable up by name at runtime and returns 0 when the app has
        // none. So a missing bg_separator leaves the row without a background instead of failing.
        int id = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
        if (id > 0){
            linear.setBackgroundResource(id);
        }

        linear.addView(createTitle(context, title, Gravity.RIGHT));
        linear.addView(createLinkedValue(context, value, listener));

        return linear;
    }

    public static LinearLayout create(
            Context context, String title, String value,
            int gravity, int gravityValue,
            boolean separator,
            boolean isBold)
    {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        // With separator false the row keeps the default background and no drawable lookup is
        // made.
        if (separator) {
            int id = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
            if (id > 0){
                linear.setBackgroundResource(id);
            }
        }

        linear.addView(createTitle(context, title, gravity));
        linear.addView(createValue(context, value, gravityValue, isBold));
        return linear;
    }

    public static LinearLayout create(Context context, String title)
    {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        int id = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
        if (id > 0){
            linear.setBackgroundResource(id);
        }

        // The row holds only the title, with no value view.
        linear.addView(createTitle(context, title, Gravity.RIGHT));

        return linear;
    }

    public static LinearLayout createContact(Context context, String title, String value)
    {
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.HORIZONTAL);

        int id = context.getResources().getIdentifier("bg_separator", "drawable", context.getApplicationInfo().packageName);
        if (id > 0){
            linear.setBackgroundResource(id);
        }

        linear.addView(createTitle(context, title, Gravity.RIGHT));
        // The value is drawn as an underlined link, but with a null listener it has no click
        // action.
        linear.addView(createLinkedValue(context, value, null));
        return linear;
    }

    public static View createSeparator(Context context, LinearLayout linear)
    {
        View view = new View(context);
        // Inflating with linear as root attaches text_field to linear and returns linear itself,
        // not the new field. An Activity is itself a ContextThemeWrapper, so activities take the
        // first branch. The second branch covers wrappers, and there the base context must be an
        // Activity for the cast. For any other context the method returns a new View that is not
        // attached anywhere.
        if (context instanceof Activity) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.text_field, linear);
        }
        else if (context instanceof ContextThemeWrapper)
        {
            view = ((Activity) ((ContextThemeWrapper) context).getBaseContext()).getLayoutInflater().inflate(R.layout.text_field, linear);
        }
        return view;
    }

    private static View createTitle(Context context, String title, int gravity)
    {
        TextView textTitle = new TextView(context);

        // Weight 1 makes the title and value share the row width equally. The left margin is 0 and
        // the right margin uses tab_padding_top.
        LinearLayout.LayoutParams paramsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsLeft.setMargins(0,(int)context.getResources().getDimension(R.dimen.bg_padding_top_f),(int)context.getResources().getDimension(R.dimen.tab_padding_top),(int)context.getResources().getDimension(R.dimen.bg_padding_bottom_f));

        textTitle.setLayoutParams(paramsLeft);
        textTitle.setText(title);
        textTitle.setTextAppearance(context, R.style.TextTitleField);
        textTitle.setGravity(gravity);

        return textTitle;
    }

    private static View createValue(Context context, String value, boolean isBold)
    {
        return createValue(context, value, Gravity.RIGHT, isBold);
    }

    private static View createValue(Context context, String value, int gravity, boolean isBold)
    {
        TextView textValue = new TextView(context);
        textValue.setText(value);

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsRight.setMargins((int)context.getResources().getDimension(R.dimen.bg_padding_left_f),(int)context.getResources().getDimension(R.dimen.bg_padding_top_f),0,(int)context.getResources().getDimension(R.dimen.bg_padding_bottom_f));

        textValue.setLayoutParams(paramsRight);
        // isBold only switches between two text styles. Layout and alignment stay the same.
        if (isBold) {
            textValue.setTextAppearance(context, R.style.TextBoldValueField);
        }
        else
        {
            textValue.setTextAppearance(context, R.style.TextValueField);
        }
        textValue.setGravity(gravity);

        return textValue;
    }

    private static View createLinkedValue(Context context, String value, View.OnClickListener listener)
    {
        TextView textValue = new TextView(context);

        // The value is wrapped in u tags and parsed as HTML, so any markup characters in value are
        // read as HTML rather than shown literally.
        textValue.setText(Html.fromHtml("<u>" + value + "</u>"));

        if (listener != null) {
            textValue.setOnClickListener(listener);
        }

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsRight.setMargins((int)context.getResources().getDimension(R.dimen.bg_padding_left_f),(int)context.getResources().getDimension(R.dimen.bg_padding_top_f),(int)context.getResources().getDimension(R.dimen.bg_padding_right_f),(int)context.getResources().getDimension(R.dimen.bg_padding_bottom_f));

        textValue.setLayoutParams(paramsRight);
        textValue.setTextAppearance(context, R.style.TextLinkField);
        textValue.setGravity(Gravity.RIGHT);

        return textValue;
    }

    private static View createEditableValue(Context context, String value, TextWatcher textWatcher)
    {
        // Inflating with a null root drops any layout params from edit_text's root element, so
        // they are set explicitly below. The cast requires an Activity context.
        EditText textValue = (EditText)((Activity) context).getLayoutInflater().inflate(R.layout.edit_text, null);
        textValue.setText(value);

        if (textWatcher != null) {
            textValue.addTextChangedListener(textWatcher);
        }

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        paramsRight.setMargins((int)context.getResources().getDimension(R.dimen.bg_padding_left_f),(int)context.getResources().getDimension(R.dimen.bg_padding_top_f),(int)context.getResources().getDimension(R.dimen.bg_padding_right_f),(int)context.getResources().getDimension(R.dimen.bg_padding_bottom_f));

        textValue.setLayoutParams(paramsRight);
        // The new field asks for focus at once, so when several editable fields are built, the one
        // created last may end up with the focus.
        textValue.requestFocus();

        return textValue;
    }

    private static View createEditableValue(Context context, String value, TextWatcher textWatcher, int maxlength)
    {
        View textView = createEditableValue(context, value, textWatcher);
        if ((textView != null) && (textView instanceof EditText))
        {
            ((EditText) textView).setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxlength)
            });
        }
        return textView;
    }

    public static View createImage(Context context, int drawable)
    {
        ImageView image = new ImageView(context);

        LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        paramsRight.setMargins(0,(int)context.getResources().getDimension(R.dimen.bg_padding_small),0,0);

        image.setLayoutParams(paramsRight);

        // The view keeps this same params object, so setting gravity after setLayoutParams still
        // applies at the next layout.
        paramsRight.gravity = Gravity.RIGHT;

        image.setImageResource(drawable);

        return image;
    }

    public static void fillTable(List<Setting> listSettings, TableLayout tableLayout, Activity currentActivity, final CheckedHandler refreshView){
        // Each setting gets its own row, and its view is sized to wrap its content with weight 1.
        for (int i =0; i<listSettings.size();i++) {
            Setting s = listSettings.get(i);
            TableRow tableRow = new TableRow(currentActivity);

            View view = getView(s, null, currentActivity.getLayoutInflater(), refreshView);

            tableRow.addView(view);
            TableRow.LayoutParams paramsRight = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(paramsRight);
            // Rows are added with weight 0, so they do not stretch to fill the table height.
            tableLayout.addView(tableRow,new TableLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
        }

    }

    public static void fillDoubleTable(List<Setting> listSettings, TableLayout tableLayout, Activity currentActivity, final CheckedHandler refreshView){
        for (int i =0; i<listSettings.size();i++) {
            Setting s = listSettings.get(i);
            TableRow tableRow = new TableRow(currentActivity);

            View view = getView(s, null, currentActivity.getLayoutInflater(), refreshView);
            tableRow.addView(view);

            // Width 0 with weight 1 splits the row equally between the two cells. The same params
            // object is shared by both cells.
            TableRow.LayoutParams paramsRight = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(paramsRight);

            View view2;
            // The loop index is advanced here so each row takes two settings. With 5 settings the
            // rows hold (0,1), (2,3) and (4, filler).
            if (i+1<listSettings.size()) {
                i++;
                s = listSettings.get(i);
                view2 = getView(s, null, currentActivity.getLayoutInflater(), refreshView);
            }
            else
            {
                // An odd final setting gets an empty LinearLayout as its partner, so it still
                // takes only half the row.
                view2 = new LinearLayout(currentActivity);
            }
            tableRow.addView(view2);
            view2.setLayoutParams(paramsRight);
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public static View getView(final Setting setting, ViewGroup parent, LayoutInflater layoutInflater, final CheckedHandler refreshView) {
        View view;

        // The setting's type picks the item layout. The five listed types get a checkbox item, the
        // three listed status types an info item, battery_level a battery item, and every other
        // type the text item.
        if (SettingType.save_desc.equals(setting.type) || SettingType.print_terminal_receipt.equals(setting.type) || SettingType.lock_screen.equals(setting.type) ||
                SettingType.use_cash_register.equals(setting.type) || SettingType.cash_payment.equals(setting.type))
        {
            view = layoutInflater.inflate(R.layout.item_checkbox, parent, false);
        }
        else if (SettingType.ofd_status.equals(setting.type) || SettingType.delayed_signature_status.equals(setting.type) ||
                SettingType.off_line_mode_status.equals(setting.type))
        {
            view = layoutInflater.inflate(R.layout.item_info, parent, false);
        }
        else if (SettingType.battery_level.equals(setting.type))
        {
            view = layoutInflater.inflate(R.layout.item_battery_level, parent, false);
        }
        else
        {
            view = layoutInflater.inflate(R.layout.item_text, parent, false);
        }

        if (view != null) {
            View textView = view.findViewById(R.id.textView);
            // The checks run from the most specific type down. CheckBox and ToggleButton are both
            // Buttons, and Button is a TextView, so putting the TextView check first would catch
            // every case.
            if (textView instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) textView;
                checkBox.setText(setting.title);
                checkBox.setChecked(setting.checked);

                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox state is copied into the Setting before the handler runs,
                        // so the handler sees the new value.
                        setting.checked = ((CheckBox) v).isChecked();
                        if (refreshView != null) {
                            refreshView.Check(setting);
                        }
                    }
                });
            } else if (textView instanceof ToggleButton)
            {
                ToggleButton tb = (ToggleButton)textView;
                tb.setChecked(setting.checked);
                tb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setting.checked = ((ToggleButton) v).isChecked();
                        if (refreshView != null) {
                            refreshView.Check(setting);
                        }

                    }
                });

                // The title view is found by name. If the layout has no textViewTitle, the toggle
                // is left without a title.
                int id = view.getResources().getIdentifier("textViewTitle", "id", view.getContext().getPackageName());
                if (id>0)
                {
                    TextView title = (TextView)view.findViewById(id);
                    title.setText(setting.title);
                }
            }
            else if (textView instanceof Button)
            {
                ((Button)textView).setText(setting.title);
                // A plain button does not change setting.checked. It only passes the unchanged
                // Setting to the handler.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (refreshView != null) {
                        refreshView.Check(setting);
                    }
                    }
                });

            }
            else
            if (textView instanceof TextView)
            {
                ((TextView)textView).setText(setting.title);
            }
        }

        return view;
    }

}
