/*
 * Shows one day's payments of a single statistic type as a list with a summary line above it. The
 * day is kept as a time value in the hosting activity's intent, falling back to the static
 * SecureBoundActivity.time. Each change of day goes through load, which stores the time, starts
 * the async fetch and relabels the day buttons. The fetch runs in sendToService, and its result
 * comes back in successResult, which fills the summary and the adapter. Swipes, the optional prev,
 * next, calendar and home buttons, and results from the calendar and payment-detail screens all
 * end in load.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.statistic.Payment;
import ru.drarelor.merchant.business.domain.statistic.StatisticResponse;
import ru.drarelor.merchant.business.services.StatisticsService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.SecureBoundActivity;
import ru.drarelor.merchant.view.ViewBuilder;
import ru.drarelor.merchant.view.async.AAsyncOnTouchFragment;
import ru.drarelor.merchant.view.components.box.statistic.IStatisticInfo;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.gesture.GestureFilter;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Listens for row taps to open a payment's details and for swipe gestures to step one day back or
 * forward.
 */
public class PaymentsFragment extends AAsyncOnTouchFragment implements AdapterView.OnItemClickListener,
        GestureFilter.GestureListener {

    /**
     * onActivityResult recognises the calendar result by this code; the hosting activity masks
     * away the fragment bits so 120 arrives unchanged.
     */
    private static final int CALENDAR_CODE = 120;
    /**
     * Request code for the payment-detail screen; a successful return reloads the current day.
     */
    private static final int PAYMENT_CODE = 121;

    /**
     * Static, so every instance shares one lock and only one statistics request runs at a time in
     * the process.
     */
    private static Object synch = new Object();

    /**
     * Stays null until the posted setup in onViewCreated runs, so touch forwarding has to check
     * for it.
     */
    private GestureFilter detector;

    /**
     * Chosen once in onCreate; it selects the layout, caption, service query and the type passed
     * to the detail screen.
     */
    StatisticType type;

    /**
     * Passes the type by its enum name, which onCreate parses back with
     * StatisticTypeConverter.fromString; packageName is stored only when non-null.
     */
    public static PaymentsFragment newInstance(StatisticType type, String packageName) {
        Logger.log("PaymentsFragment for " + type);
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle args = new Bundle();
        args.putString(Extras.type, type.toString());
        if (packageName != null) {
            args.putString("packageName", packageName);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle, or an unknown or null name (fromString falls back), both give
        // approved.
        this.type = getArguments() != null ? StatisticTypeConverter.fromString(getArguments().getString(Extras.type))
                : StatisticType.approved;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup is posted to run after the view is attached, and getView is checked again because
        // the fragment may lose its view before the runnable runs.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if(getView() != null) {
                    detector = new GestureFilter(PaymentsFragment.this.getActivity(), PaymentsFragment.this);
                    ListView lv = (ListView) getView().findViewById(R.id.listView);
                    lv.setOnItemClickListener(PaymentsFragment.this);

                    ArrayAdapter adapter = ((IApp) (getActivity().getApplication())).getIIntentCreator()
                            .getStatisticAdapter(getActivity());
                    lv.setAdapter(adapter);
                    ViewBuilder.updateTitle((TextView) getView().findViewById(R.id.caption), getActivity(), StatisticTypeConverter.getCaption(getActivity(),
                            type), new Settings(getActivity()));
                    // Zero means no day has been chosen yet, so the list starts on the current
                    // moment.
                    if (SecureBoundActivity.time == 0) {
                        SecureBoundActivity.time = System.currentTimeMillis();
                    }
                    load(SecureBoundActivity.time);

                    int resId;
                    // The buttons are found by resource name because the mapped layout may not
                    // contain them; getIdentifier returns 0 for an unknown name, and each button
                    // is wired only if it exists in this view.
                    if ((resId = getResources().getIdentifier("btnCalendar", "id", getActivity().getPackageName()))
                            > 0
                            && getView().findViewById(resId) != null) {
                        getView().findViewById(resId).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goToCalendar();
                            }
                        });
                    }

                    if ((resId = getResources().getIdentifier("btnPrev", "id", getActivity().getPackageName())) > 0
                            && getView().findViewById(resId) != null) {
                        getView().findViewById(resId).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                previousDay();
                            }
                        });
                    }

                    if ((resId = getResources().getIdentifier("btnNext", "id", getActivity().getPackageName())) > 0
                            && getView().findViewById(resId) != null) {
                        getView().findViewById(resId).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                nextDay();
                            }
                        });
                    }
                    if ((resId = getResources().getIdentifier("btnHome", "id", getActivity().getPackageName())) > 0
                            && getView().findViewById(resId) != null) {
                        getView().findViewById(resId).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                goHome();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout mapper can return 0 or less for a type it does not map, in which case the
        // default payments layout is used.
        int layout = ((IApp) (getActivity().getApplication())).getILayoutMapper().getByType(type);
        layout = layout > 0 ? layout : R.layout.payments;
        View view = inflater.inflate(layout, container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("PaymentsFragment - onActivityResult");
        // Only result code 1 is acted on; a calendar result without a time extra changes nothing.
        if (requestCode == CALENDAR_CODE && resultCode == 1) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey(Extras.time)) {
                // The picked day is written to the shared static and to the intent, so getTime and
                // later screens both see it.
                SecureBoundActivity.time = data.getExtras().getLong(Extras.time);
                getActivity().getIntent().putExtra(Extras.time, SecureBoundActivity.time);
                load(SecureBoundActivity.time);
            }
        } else if (requestCode == PAYMENT_CODE && resultCode == 1) {
            // Returning from the detail screen with result 1 reloads the same day, since the
            // payment may have changed there.
            load(getTime());
        }

    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        // Touches arrive from the hosting activity's dispatchTouchEvent; before the posted setup
        // runs they are dropped.
        if (detector != null) {
            this.detector.onTouchEvent(event);
        }
    }

    @Override
    public void onSwipe(int direction) {
        // Swiping left moves forward a day and swiping right moves back; any other direction is
        // ignored.
        switch (direction) {
            case GestureFilter.SWIPE_LEFT:
                nextDay();
                break;
            case GestureFilter.SWIPE_RIGHT:
                previousDay();
                break;
        }
    }

    private void previousDay() {
        long time = getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar is lenient by default, so day 0 rolls into the previous month: viewing March 1
        // gives the last day of February, and the time of day is kept.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        time = calendar.getTimeInMillis();
        load(time);
    }

    private void nextDay() {
        long time = getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Overflow rolls forward the same way, e.g. January 31 plus one becomes February 1.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        time = calendar.getTimeInMillis();
        load(time);
    }

    /**
     * Refresh hook that reloads the current day only when the fragment is attached and visible.
     */
    public void update() {
        if (isDetached()) {
            return;
        }
        if (isVisible()) {
            load(getTime());
        }
    }

    /**
     * The time is stored before anything else because onUpdateMenu and later invalidateList read
     * it back through getTime.
     */
    private void load(long time) {
        getActivity().getIntent().putExtra(Extras.time, time);
        // sendToService receives these as params[0] and params[1].
        execute(type, time);
        onUpdateMenu();
    }

    @Override
    public void onDoubleTap() {
    }

    /**
     * The intent extra wins; SecureBoundActivity.time is its default, and without an activity or
     * intent the current moment is used.
     */
    private long getTime() {
        return getActivity() != null && getActivity().getIntent() != null ? getActivity().getIntent()
                .getLongExtra(Extras.time, SecureBoundActivity.time) : System.currentTimeMillis();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object selected = adapterView.getItemAtPosition(position);
        Intent intent;
        if (selected instanceof Payment) {
            Payment payment = (Payment) selected;
            // A positive transactionType opens the detail as installment whatever list is shown;
            // null or zero and below use this fragment's type.
            if (payment.transactionType != null && payment.transactionType > 0) {
                intent = ViewLocator.getPayment(getActivity(), String.valueOf(payment.id),
                        StatisticType.installment);
            } else {
                intent = ViewLocator.getPayment(getActivity(), String.valueOf(payment.id), type);
            }
            // Started from the fragment so the result is routed back here under PAYMENT_CODE.
            getActivity().startActivityFromFragment(this, intent, PAYMENT_CODE);
        }
    }

    @Override
    public void showProgress() {
        // descView may be a plain TextView or an IStatisticInfo depending on the layout; any other
        // view is left alone.
        WaitAlert.show(null, getString(R.string.please_wait), getActivity());
        View stInfo = getView().findViewById(R.id.descView);
        if (stInfo instanceof TextView) {
            ((TextView) stInfo).setText(getString(R.string.loading));
        } else if (stInfo instanceof IStatisticInfo) {
            ((IStatisticInfo) stInfo).setValue(getString(R.string.loading));
        }
    }

    @Override
    public void dismissProgress() {
        WaitAlert.hide();
    }

    @Override
    public ResponseBase sendToService(Object... params) {
        // The service gets the day's start and end times derived from the chosen moment, and the
        // last argument is true only when def.entryPoint is API3.
        synchronized (synch) {
            return new StatisticsService(getActivity()).load((StatisticType)params[0], new Settings(getActivity()).getDeviceId(), HashStore
                    .getHash(getActivity()), SystemTools.getStartTime((Long)params[1]), SystemTools.getEndTime((Long)params[1]), def.entryPoint == EntryPoint.API3);
        }
    }

    @Override
    public void successResult(ResponseBase response) {
        StatisticResponse statisticResponse = (StatisticResponse) response;

        // A null response leaves the previous list and summary in place; the count shown is the
        // number of payments returned.
        if (statisticResponse != null) {
            invalidateList(statisticResponse.payments, statisticResponse.type, statisticResponse.totalAmount,
                    statisticResponse.payments.size());
        }
    }

    /**
     * The summary is rendered differently for a TextView and an IStatisticInfo, then the rows go
     * to the list's adapter.
     */
    private void invalidateList(ArrayList<Payment> payments, StatisticType type, double price, int count) {
        View stInfo = getView().findViewById(R.id.descView);

        if (stInfo instanceof TextView) {
            String formattedDate = SystemTools.formatDate(getActivity(), getTime());
            ((TextView) stInfo).setText(StatisticTypeConverter.getDescription(getActivity(), type, count, price,
                    formattedDate));
        } else if (stInfo instanceof IStatisticInfo) {
            ((IStatisticInfo) stInfo).setValue(type, count, price, getTime());
        }
        ListAdapter adapter = ((ListView) getView().findViewById(R.id.listView)).getAdapter();
        // If the list's adapter is missing or is not an IStatisticAdapter, a fresh one is
        // installed before setData.
        if (adapter == null || !(adapter instanceof IStatisticAdapter)) {
            adapter = ((IApp) (getActivity().getApplication())).getIIntentCreator()
                    .getStatisticAdapter(getActivity());
            ((ListView) getView().findViewById(R.id.listView)).setAdapter(adapter);
        }
        ((IStatisticAdapter) adapter).setData(payments);
    }

    /**
     * Labels the previous and next buttons with the neighbouring dates of the current day, when
     * those buttons exist.
     */
    private void onUpdateMenu() {
        int id;
        Calendar cb = Calendar.getInstance();
        if ((id = getResources().getIdentifier("btnPrev", "id", getActivity().getPackageName())) > 0
                && getView().findViewById(id) != null) {
            cb.setTimeInMillis(getTime());
            cb.add(Calendar.DATE, -1);
            ((Button) getView().findViewById(id)).setText(SystemTools.formatDate2(getActivity(), cb.getTimeInMillis()));
        }
        if ((id = getResources().getIdentifier("btnNext", "id", getActivity().getPackageName())) > 0
                && getView().findViewById(id) != null) {
            Calendar cn = Calendar.getInstance();
            cn.setTimeInMillis(getTime());
            cn.add(Calendar.DATE, 1);
            ((Button) getView().findViewById(id)).setText(SystemTools.formatDate2(getActivity(), cn.getTimeInMillis()));

            Calendar cd = Calendar.getInstance();
            cd.setTimeInMillis(System.currentTimeMillis());
            // the next day button is shown only while the next day is not in the future
            boolean nextDayReached = cd.get(Calendar.YEAR) > cn.get(Calendar.YEAR)
                    || (cd.get(Calendar.YEAR) == cn.get(Calendar.YEAR)
                    && cd.get(Calendar.DAY_OF_YEAR) >= cn.get(Calendar.DAY_OF_YEAR));
            // INVISIBLE keeps the button's space in the layout. For example, with today March 5,
            // viewing March 4 gives cn March 5 and the button shows; viewing March 5 gives cn
            // March 6 and it hides.
            getView().findViewById(id).setVisibility(nextDayReached ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The calendar activity class comes from the app's intent creator; its result returns under
     * CALENDAR_CODE.
     */
    private void goToCalendar() {
        Logger.log("goToCalendar");
        getActivity().startActivityFromFragment(this, new Intent(getActivity(), ((IApp) getActivity().getApplication()).getIIntentCreator().getCalendar()),
                CALENDAR_CODE);
    }

    @Override
    public void onDestroy() {
        // Pending async work is cancelled before the fragment is torn down.
        cancel();
        super.onDestroy();
    }
}
