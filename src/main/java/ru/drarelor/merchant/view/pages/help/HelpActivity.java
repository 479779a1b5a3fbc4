/*
 * Help menu screen: create wires each of the four menu rows in help_menu to onItemClick with a
 * fixed position, and onItemClick turns that position into an Intent. Positions 0 to 2 open
 * WebBrowserActivity with a bundle holding a title and a URL from RequestHelper. Position 3 opens
 * AboutAppActivity without extras, and position 4 asks the application's intent creator for a
 * payment screen class. The intent is started from this activity.
 */
package ru.drarelor.merchant.view.pages.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.pages.web.WebBrowserActivity;

public class HelpActivity extends ALocationActivity {


    @Override
    protected void create() {
        // Rows map to positions by these constants: instructions 0, rules 1, FAQ 2, about 3. The
        // switch in onItemClick must stay in step with these numbers.
        findViewById(R.id.instructionsMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(0);
            }
        });
        findViewById(R.id.rulesMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(1);
            }
        });
        findViewById(R.id.faqMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(2);
            }
        });
        findViewById(R.id.aboutMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(3);
            }
        });


    }

    @Override
    protected int getLayout() {
        return R.layout.help_menu;
    }

    /**
     * Picks the target class and, for web pages only, an extras bundle; for the other positions
     * bundle stays null and the intent goes out without extras.
     */
    public void onItemClick(int position) {
        Bundle bundle = null;
        Class aClass = null;
        switch (position) {
            case 0:
                bundle = createBrowserBundle(getString(R.string.instructions_title), RequestHelper.HELP_INSTRUCTIONS_URL(getApplicationContext()));
                aClass = WebBrowserActivity.class;
                break;
            case 1:
                bundle = createBrowserBundle(getString(R.string.rules_title), RequestHelper.HELP_RULES_URL(getApplicationContext()));
                aClass = WebBrowserActivity.class;
                break;
            case 2:
                bundle = createBrowserBundle(getString(R.string.faq_title), RequestHelper.HELP_FAQ_URL(getApplicationContext()));
                aClass = WebBrowserActivity.class;
                break;
            case 3:
                aClass = AboutAppActivity.class;
                break;
            case 4:
                // None of the rows in create passes 4; the class here comes from the IApp
                // application's intent creator rather than being fixed in this file.
                aClass = ((IApp)getApplication()).getIIntentCreator().getMakePayment(getActivity());
                break;
            default:
                break;
        }

        Intent intent = new Intent(this, aClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        getActivity().startActivity(intent);


    }

    /**
     * Packs the page title and address under the keys "title" and "url" for WebBrowserActivity.
     */
    private Bundle createBrowserBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        return bundle;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.help);
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
