package ru.drarelor.merchant.view.pages.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;

/**
 * Страничка "О приложении" (версия и копирайт)
 */
public class AboutAppActivity extends ALocationActivity {

    @Override
    protected void create() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty container (first creation) gets the fragment added. If one is already there,
        // for example restored by the fragment manager after recreation, a fresh instance replaces
        // it instead of stacking on top.
        if (fragmentManager.findFragmentById(R.id.content) == null) {
            fragmentManager.beginTransaction().add(R.id.content, AboutAppFragment.newInstance()).commit();
        } else {
            fragmentManager.beginTransaction().replace(R.id.content, AboutAppFragment.newInstance()).commit();
        }
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.about_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_stack_title;
    }

    @Override
    protected AActivity getActivity() {
        return this;
    }

    /**
     * Holds the about page's content; the activity only hosts it.
     */
    public static class AboutAppFragment extends Fragment {


        public static AboutAppFragment newInstance() {
            return new AboutAppFragment();
        }

        public static Spanned getCopyright(Context context) {
            int curYear = Calendar.getInstance().get(Calendar.YEAR);
            if (curYear < 2015) {
                curYear = 2015;
            }
            return Html.fromHtml(context.getString(R.string.copyright) + curYear + "<br/>" + context.getString(R.string.company));
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without a parent, so the layout params of the XML root are not resolved
            // against container; the returned view is attached by the framework.
            View view = inflater.inflate(R.layout.about_app, null);
            // The version line is the version string, a space and the name from
            // SystemTools.getVersionName.
            if (view != null) {
                ((TextView) view.findViewById(R.id.versionApp))
                        .setText(getString(R.string.version) + " " + SystemTools.getVersionName(getActivity()));
                ((TextView) view.findViewById(R.id.copyrightView))
                        .setText(getCopyright(getActivity()));
            }
            return view;
        }


    }
}
