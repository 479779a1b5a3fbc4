/*
 * Checks only that a card reader can be detected: reaching the card-read hook counts as success
 * and closes the screen with a success code. It reuses the base state machine, swaps the base's
 * view handling for its own box visibility in initReaderActivity, changeCurrentState, showLoader
 * and readerNotFound, and leaves the payment hooks empty. A schedule killer is started with 15000
 * ms after creation and stopped once the reader is found.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.common.logger.Logger;

public class CardReaderTestActivity extends CardReaderBaseActivity {

    private View framePreparing;
    private View progressBar;
    private TextView messageView;
    private View enterCardReaderBox;
    private View enterOrSwipeCardBox;
    private View readCardBox;
    private View headerBox;
    private View authBox;
    private View readerBox;

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.reader_testing);
    }

    @Override
    protected void create() {
        // super.create runs initReaderActivity and the first readerNotFound state before the
        // killer starts.
        super.create();

        ((IApp) getApplication()).startScheduleKiller(this, 15000L);
    }

    @Override
    protected void initReaderActivity() {
        progressBar = findViewById(R.id.progressBar);
        messageView = (TextView) findViewById(R.id.messageView);

        enterCardReaderBox = findViewById(R.id.enterCardReaderBox);

        enterOrSwipeCardBox = findViewById(R.id.enterOrSwipeCardBox);
        readCardBox = findViewById(R.id.readCardBox);
        framePreparing = findViewById(R.id.frame_preparing);
        headerBox = findViewById(R.id.headerBox);

        // Optional views are looked up by name; an id of 0 or a missing view leaves them
        // untouched.
        final int readerNotFoundId = getResources().getIdentifier("readerNotFoundIView", "id", getPackageName());
        if (readerNotFoundId > 0 && findViewById(readerNotFoundId) != null) {
            final ImageView iv = (ImageView) findViewById(readerNotFoundId);
            if (settings.isDualReader()) {   // DualReader
                iv.setImageResource(R.drawable.reader_not_found_drd);
            } else {
                iv.setImageResource(R.drawable.reader_not_found);
            }
        }

        final int readerBoxId = getResources().getIdentifier("readerBox", "id", getPackageName());
        // At start the reader box is shown and the auth box hidden; both fields stay null if
        // absent, which disables the toggling in changeCurrentState.
        if (readerBoxId > 0) {
            readerBox = findViewById(readerBoxId);
            if (readerBox != null)
                readerBox.setVisibility(View.VISIBLE);
        }

        final int authBoxId = getResources().getIdentifier("authBox", "id", getPackageName());
        if (authBoxId > 0) {
            authBox = findViewById(authBoxId);
            if (authBox != null)
                authBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateHeaderBox() { }

    @Override
    public void changeCurrentState(CardReaderActivityState newState) {
        // Отображаем нужное состояние
        if (authBox != null && readerBox != null) {
            final TextView capView = (TextView)findViewById(R.id.caption);
            if (capView != null)
                capView.setText(getTopBarTitle());

            if (newState == CardReaderActivityState.auth) {
                if (!isRefund()) {
                    authBox.setVisibility(View.VISIBLE);
                    readerBox.setVisibility(View.GONE);
                } else {
                    authBox.setVisibility(View.GONE);
                    readerBox.setVisibility(View.VISIBLE);
                }
            } else {
                authBox.setVisibility(View.GONE);
                readerBox.setVisibility(View.VISIBLE);
            }
        }

        super.changeCurrentState(newState);
    }

    @Override
    protected void initPage() {

    }

    @Override
    public void deviceIsNotSupport() {

    }

    @Override
    public void confirmCardNumber(final CardType card, final String last4) {

    }

    @Override
    public void showLoader(final String text) {
        Logger.log("showLoader " + text);

        // These views are used without null checks, so the layout must provide them; only
        // enterOrSwipeCardBox may be absent.
        messageView.setText(text);
        progressBar.setVisibility(View.VISIBLE);
        enterCardReaderBox.setVisibility(View.GONE);
        if (enterOrSwipeCardBox != null)
            enterOrSwipeCardBox.setVisibility(View.GONE);
        readCardBox.setVisibility(View.GONE);
        framePreparing.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean readCard() {
        // An isStopped intent makes the hook return false without finishing the test.
        if (!super.readCard()) {
            return false;
        }

        ((IApp) getApplication()).stopScheduleKiller(this);

        Logger.log("reader test - reader found");

        // Any path into the readCard hook ends the test: readCard, plugCard, errorRead, aborted,
        // or connectingToReader with a dual reader.
        setResult(APIResult.success.code, getIntent());
        finish();
        return true;
    }

    @Override
    protected void readerNotFound() {
        super.readerNotFound();

        readCardBox.setVisibility(View.GONE);
        framePreparing.setVisibility(View.GONE);
        enterCardReaderBox.setVisibility(View.VISIBLE);
        if (enterOrSwipeCardBox != null)
            enterOrSwipeCardBox.setVisibility(View.GONE);

        // The header stays visible while the user is asked to connect the reader.
        headerBox.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showResult() {
    }

    @Override
    protected Activity getActivity() {
        return this;
    }
}
