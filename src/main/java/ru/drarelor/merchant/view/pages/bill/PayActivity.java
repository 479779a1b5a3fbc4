/*
 * Collects a payment's amount and description, then sends the user on to either the card reader or
 * the cash flow. A two-value state drives the screen: enterDesc keeps both fields editable, and
 * enterDeposit locks them and shows the change (deposit) box with a Continue button. The
 * activity's own Intent is the shared store. create seeds it from the caller's extras,
 * doneInputDescription validates the fields and writes "amount" and the description into it, and
 * paymentByCard or paymentByCash add VAT, payment type and def before nextStep opens the following
 * screen. On each onPostResume an asynchronous block-status request may run, and successResult
 * uses the reply to update def, show a notice, or finish the activity.
 */
package ru.drarelor.merchant.view.pages.bill;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.BlockStatus;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.bill.PaymentBlockStatusResponse;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.providers.tables.CatalogTable;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.utils.bg.settings.SyncSettingsService;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.box.DepositBox;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.CheckAlert;
import ru.drarelor.merchant.view.components.dialogs.Chooser;
import ru.drarelor.merchant.view.components.fields.AInput;
import ru.drarelor.merchant.view.components.fields.NumberDecimalInput;
import ru.drarelor.merchant.view.components.fields.NumberInput;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Окно ввода данных для платежа
 */
public class PayActivity extends AAsyncActivity {
    /**
     * Сумма к оплате
     */
    EditText amountInput;
    /**
     * Описание платежа
     */
    EditText descInput;
    /**
     * текущий статус блокировки
     */
    private PaymentBlockStatusResponse paymentBlockStatusResponse = new PaymentBlockStatusResponse();
    /**
     * Признак текущий активности
     */
    boolean isActive = false;

    /**
     * Текущее состояние процесса
     */
    private enum State {enterDesc, enterDeposit}

    /**
     * Starts as null, so the first setCurrentState call (from create) always applies enterDesc
     * rather than being skipped as a repeat.
     */
    private State currentState;

    /**
     * Установка текущего состояния
     */
    private void setCurrentState(State newState) {
        // Setting the state it already has does nothing, so listeners are not attached twice and
        // views are not toggled again.
        if (!newState.equals(currentState)) {
            currentState = newState;
            if (State.enterDesc.equals(newState)) {
                // getIdentifier returns 0 when the layout has no view with that name; the id > 0
                // and findViewById checks let a layout leave out the deposit box or Continue
                // button without a crash.
                int id = getResources().getIdentifier("depositBox", "id", getPackageName());
                if (id > 0 && findViewById(id) != null) {
                    findViewById(id).setVisibility(View.GONE);    // скрываем ввод сдачи
                }
                id = getResources().getIdentifier("btnContinue", "id", getPackageName());
                if (id > 0 && findViewById(id) != null) {
                    findViewById(id).setVisibility(View.GONE);    // скрываем продолжения
                }
                // Re-enables both fields, for example after returning from a later screen with the
                // back result; create disables them again afterwards when the values came from the
                // caller's extras.
                amountInput.setEnabled(true);
                descInput.setEnabled(true);

            } else {

                // включем кнопку продолжения
                int id = getResources().getIdentifier("btnContinue", "id", getPackageName());
                if (id > 0 && findViewById(id) != null) {
                    View btnContinue = findViewById(id);
                    btnContinue.setVisibility(View.VISIBLE);
                    // In the deposit stage, Continue finishes a cash payment: paymentByCash
                    // validates the deposit and moves on.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            paymentByCash();
                        }
                    });
                }

                // включаем окно для сдачи
                id = getResources().getIdentifier("depositBox", "id", getPackageName());
                if (id > 0 && findViewById(id) != null) {
                    // The view is found by its name first, and then cast through R.id.depositBox,
                    // so both must refer to the same view.
                    final DepositBox depositBox = (DepositBox) findViewById(R.id.depositBox);
                    depositBox.focus();

                    NumberDecimalInput decimalInput = (NumberDecimalInput) findViewById(R.id.sumView);
                    // Each change of the amount field is parsed and pushed into the deposit box,
                    // keeping its amount in step with the field.
                    decimalInput.setOnInputListener(new NumberDecimalInput.OnNumberDecimalInputListener() {
                        @Override
                        public void onChange(String value) {
                            depositBox.setAmount(SystemTools.tryParse(value));
                        }
                    });

                    // Sets the deposit box's amount once at the start, because the listener above
                    // reacts only to later edits.
                    depositBox.setAmount(SystemTools.tryParse(decimalInput.getText().toString()));

                    depositBox.setVisibility(View.VISIBLE);
                    // Both fields are locked while the deposit is entered. paymentByCash compares
                    // the deposit with the "amount" extra saved earlier, not with the field.
                    amountInput.setEnabled(false);
                    descInput.setEnabled(false);
                }
            }
        }
    }

    /**
     * Обработчик события нажатия кнопки подтверждение ввода в поле
     */
    private TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            Logger.log("onEditorAction " + id);
            // Both Next and Done from the keyboard count as finishing input; returning true
            // consumes the action so the keyboard does not also move focus.
            if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_DONE) {
                doneInputDescription();
                return true;
            }

            return false;
        }
    };

    /**
     * Обработчик события нажатия кнопки ввода
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Reacts only on key release so one Enter press triggers once, not on both down and
            // up; it returns false so normal key handling still runs.
            if ((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                doneInputDescription();
            }
            return false;
        }
    };

    /**
     * Инициализация формы
     */
    @Override
    protected void create() {
        Logger.log("PayActivity - create");

        // The amount view is cast to AInput but kept as a plain EditText for the rest of the
        // class.
        amountInput = (AInput) findViewById(R.id.sumView);
        descInput = (EditText) findViewById(R.id.descView);

        // Must come before the extras block below; otherwise the enable calls in setCurrentState
        // would undo the fields that block locks.
        setCurrentState(State.enterDesc);

        amountInput.requestFocus();
        descInput.setOnEditorActionListener(actionListener);

        // ввод суммы сдачи
        int id = getResources().getIdentifier("depositAmount", "id", getPackageName());
        // Done or Enter in the deposit field also calls doneInputDescription, which in the
        // enterDeposit state goes on to paymentByCash.
        if (id > 0 && findViewById(id) != null) {
            // обработчик ввода на для указания сдачи
            ((NumberDecimalInput) findViewById(id)).setOnEditorActionListener(actionListener);
            findViewById(id).setOnKeyListener(keyListener);
        }

        // скрываем поле ставки НДС, при для нерегистрации ККТ
        if (settings.getOFDRegStatus() != OFDStatus.REGISTERED) {
            // спрятали блок для ввода значения НДС
            id = getResources().getIdentifier("vatViewBox", "id", getPackageName());
            // Without OFD registration the VAT box is hidden, and the payment methods then write
            // vat 0 instead of reading it.
            if (id > 0 && findViewById(id) != null) {
                findViewById(id).setVisibility(View.GONE);
            }
        }

        // An amount passed by the caller is shown formatted and locked; the 0.0 default is never
        // used because the key is checked first.
        if (getIntent().hasExtra("amount")) {
            amountInput.setText(SystemTools.doubleFormat(getIntent().getDoubleExtra("amount", 0.0)));
            amountInput.setEnabled(false);
        } else {
            amountInput.setEnabled(true);
        }
        // A description passed by the caller is locked and input is completed straight away.
        // goToNextStep is true only when a reader type is set (value above -1) and the turningNext
        // extra is true. In that case a preset payment type in the extras is acted on without
        // asking; otherwise the card/cash choice is shown.
        if (getIntent().hasExtra(Extras.desc)) {
            descInput.setText(getIntent().getStringExtra(Extras.desc));
            descInput.setEnabled(false);

            if (settings.getReaderType() > -1 && getIntent().getBooleanExtra(Extras.turningNext, false)) {
                doneInputDescription(true);
            } else {
                doneInputDescription(false);
            }
        } else {
            descInput.setEnabled(true);
        }

        // Settings sync is started on every create of this screen.
        syncSettings();
    }

    /**
     * Обработчик событи нажатия кнопки выбора описания из каталога
     */
    public void onChoose(View v) {
        // Picking from the catalog is ignored in the deposit stage, where the description field is
        // locked.
        if (State.enterDeposit.equals(currentState)) {
            return;
        }
        // SimpleCursorAdapter needs an _id column, which is why it is queried next to desc.
        Cursor cursor = getContentResolver().
                query(CatalogTable.getContentUri(getApplicationContext()),
                        new String[]{"_id", "desc"}, null, null, null);
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                getApplicationContext(),
                R.layout.item,
                cursor,
                new String[]{"desc"},
                new int[]{R.id.textView});

        // With an empty catalog the cursor is closed here. With rows, it is closed in the
        // selection handler once an item has been picked.
        if (adapter.getCount() > 0) {

            Chooser.show(adapter, new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // The chooser reports the chosen row's position under "index", and the cursor
                    // is moved to that row to read its desc.
                    int id = message.getData().getInt("index");
                    adapter.getCursor().moveToPosition(id);
                    final String selectedItemValue = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("desc"));
                    descInput.setText(selectedItemValue);
                    descInput.setSelection(descInput.getText().toString().length()); // позиция курсора на конец
                    // The chosen text is also stored in the intent, so it stays with the payment
                    // data passed to the next screens.
                    getIntent().putExtra(Extras.desc, descInput.getText().toString());
                    adapter.getCursor().close();
                    // A catalog choice counts as confirming the description, so validation and
                    // routing run at once.
                    doneInputDescription();
                }
            }, this, false);
        } else {
            cursor.close();
        }
    }

    /**
     * Старт фоновый сервис по синхронизации настроек
     */
    private void syncSettings() {
        Intent intent = new Intent(getApplicationContext(), SyncSettingsService.class);
        // The hash from HashStore goes to the sync service under the "hash" extra.
        intent.putExtra("hash", HashStore.getHash(getActivity()));
        startService(intent);
    }

    // ======================================================
    // ========= Overrides ==================================
    // ======================================================
    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payment_title);
    }

    @Override
    protected int getLayout() {
        return R.layout.pay_act;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    // ======================================================
    // ========= Functions ==================================
    // ======================================================

    /**
     * Сохранение описание в очередь историй
     *
     * @param desc - описание платежа
     */
    private void saveDescription(String desc) {
        Settings settings = new Settings(getApplicationContext());
        // When the save_desc setting is on, each accepted description adds one row to the catalog
        // that onChoose lists. The code does not check for an existing equal entry first.
        boolean isSaveDesc = settings.getBool(SettingType.save_desc);

        if (isSaveDesc) {
            // сохраняем описание в очередь истории
            ContentValues values = new ContentValues();
            values.put("desc", desc);
            getApplicationContext().getContentResolver().insert(CatalogTable.getContentUri(getApplicationContext()), values);
        }
    }

    /**
     * Завершение ввода суммы и описания платежа с переходом к следующему шагу
     */
    private void doneInputDescription() {
        // Keyboard, key, chooser and reader-setup callbacks use this overload, so a payment type
        // already in the extras is acted on without asking.
        doneInputDescription(true);
    }

    /**
     * Завершение ввода суммы и описания платежа
     */
    private void doneInputDescription(boolean goToNextStep) {
        // Checks run in order (empty amount, amount not above zero, empty description), and the
        // first failure sets the error, focuses the field and stops. For example, "0" passes the
        // length check but parses to 0, so it gets amount_must_be_positive.
        if (amountInput.getText().length() <= 0) {
            amountInput.setError(getString(R.string.enter_sum));
            amountInput.requestFocus();
        } else if (SystemTools.tryParse(amountInput.getText().toString()) <= 0) {
            amountInput.setError(getString(R.string.amount_must_be_positive));
            amountInput.requestFocus();
        } else {
            // Focus is cleared only once the amount is valid, so a later description error can
            // take focus.
            amountInput.clearFocus();

            if (descInput.getText().length() <= 0) {
                descInput.setError(getString(R.string.enter_desc));
                descInput.requestFocus();
            } else {
                // The description is saved before routing on every successful pass, including
                // passes repeated after a back result.
                saveDescription(descInput.getText().toString());

                // заносим сумму платежа
                getIntent().putExtra("amount", SystemTools.tryParse(amountInput.getText().toString()));
                // заносим описание платежа
                getIntent().putExtra(Extras.desc, descInput.getText().toString());

                // Cash is offered only when both the build default and the merchant settings allow
                // it; otherwise the flow always goes to card payment.
                boolean isActiveCash = DefaultValue.isCashAvailable(getApplicationContext()) && settings.isCashAvailable();

                if (isActiveCash) {
                    // следущий шаг: если платеж наличными, спрашиваем тип платежа
                    if (State.enterDesc.equals(currentState)) {
                        // A payment type in the extras comes from enterCash, paymentByCard or the
                        // caller. With goToNextStep true it skips the card/cash dialog.
                        PaymentType paymentType = (PaymentType) getIntent().getSerializableExtra(Extras.paymentType);
                        if (goToNextStep && paymentType != null) {
                            if (PaymentType.cash.equals(paymentType)) {
                                enterCash();
                            } else {
                                paymentByCard();
                            }
                        } else {
                            // проверка на блокировку платежа по картой
                            if (null != paymentBlockStatusResponse && paymentBlockStatusResponse.isCardBlocked()) {
                                Logger.log("card blocked");
                                CheckAlert.show(getString(R.string.payment_by_card_blocked),
                                        getString(R.string.card),
                                        getString(R.string.cash), null,
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message message) {
                                                enterCash();
                                            }
                                        }, getActivity());
                            } else {
                                Logger.log("card allowed");
                                // Card allowed: the dialog has no message, and each button leads
                                // to its own payment path.
                                CheckAlert.show(null,
                                        getString(R.string.card),
                                        getString(R.string.cash),
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message message) {
                                                paymentByCard();
                                            }
                                        },
                                        new Handler() {
                                            @Override
                                            public void handleMessage(Message message) {
                                                enterCash();
                                            }
                                        }, getActivity());
                            }
                        }
                    } else {
                        // ввод сдачи для наличной проваты
                        paymentByCash();
                    }
                } else {
                    // No cash available: the card path is taken directly, and paymentByCard still
                    // checks the card block.
                    paymentByCard();
                }
            }
        }
    }

    /**
     * Переход на ввод сдачи для платежа налией
     */
    private void enterCash() {
        // Shows the soft keyboard for entering the deposit and records cash as the payment type
        // before the screen switches to the deposit stage.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getIntent().putExtra(Extras.paymentType, PaymentType.cash);
        setCurrentState(State.enterDeposit);
    }

    /**
     * Оплата по карте
     */
    private void paymentByCard() {
        // Logs all current extras before the card checks run.
        Logger.log(getIntent().getExtras());

        // проверяем на блокировку оплат по картам
        if (paymentBlockStatusResponse.isCardBlocked()) {

            // A card block only shows an alert; the user stays on this screen and nothing is
            // written to the intent.
            Alert.show(
                    getString(R.string.attention),
                    getString(R.string.payment_by_card_blocked),
                    getString(R.string.ok),
                    null,
                    getActivity());

        } else {

            // VAT is asked for only when the device is OFD-registered and the layout has a
            // vatView; if registered but the view is missing, no "vat" extra is written. An empty
            // value stops with an error.
            if (settings.getOFDRegStatus() == OFDStatus.REGISTERED) {
                int id = getResources().getIdentifier("vatView", "id", getPackageName());
                if (id > 0 && findViewById(id) != null) {

                    NumberInput vatView = (NumberInput) findViewById(id);
                    String value = vatView.getValue();
                    if (value == null || value.length() == 0) {
                        vatView.setError(getString(R.string.enter_vat));
                        vatView.focus();
                        return;
                    }

                    // The text is parsed as a whole number, for example "20" gives vat 20.
                    int vat = Integer.valueOf(value);
                    getIntent().putExtra("vat", vat);
                }
            } else {
                // заносим ставку НДС для оплаты
                getIntent().putExtra("vat", 0);
            }
            // nextStep routes on def.paymentType, so it is set to card here and def is written
            // back into the intent for the following screen.
            getIntent().putExtra(Extras.paymentType, PaymentType.card);
            def.paymentType = PaymentType.card;
            getIntent().putExtra("def", def);

            nextStep();
        }
    }

    /**
     * Оплата по налички
     */
    private void paymentByCash() {

        // The same VAT rules as the card path apply: it is read only when registered and the view
        // exists, and set to 0 otherwise.
        if (settings.getOFDRegStatus() == OFDStatus.REGISTERED) {
            // заносим ставку НДС для оплаты
            int id = getResources().getIdentifier("vatView", "id", getPackageName());
            if (id > 0 && findViewById(id) != null) {

                NumberInput vatView = (NumberInput) findViewById(id);
                String value = vatView.getValue();
                if (value == null || value.length() == 0) {
                    vatView.setError(getString(R.string.enter_vat));
                    vatView.focus();
                    return;
                }

                int vat = Integer.valueOf(value);
                getIntent().putExtra("vat", vat);
            }
        } else {
            // заносим ставку НДС для оплаты
            getIntent().putExtra("vat", 0);
        }

        // если активно поле сдача
        int id = getResources().getIdentifier("depositAmount", "id", getPackageName());
        // The deposit must be non-empty and not less than the saved amount. For example, with
        // amount 150.00 a deposit of 100 is rejected, and 200 is stored as the deposit with cash
        // as the payment type.
        if (id > 0 && findViewById(id) != null) {
            // ввод суммы сдачи
            EditText v = (EditText) findViewById(id);
            if (v.getText().length() == 0) {
                v.setError(getString(R.string.enter_deposit_amount));
                return;
            }
            // The deposit is compared against the "amount" extra written by doneInputDescription;
            // if that extra is missing, 0 is used.
            double sum = SystemTools.tryParse(v.getText().toString());

            double amount = getIntent().getDoubleExtra("amount", 0);
            if (sum < amount) {
                v.setError(getString(R.string.deposit_cannot_be_less_amount));
                return;
            }

            getIntent().putExtra(Extras.deposit, sum);
            getIntent().putExtra(Extras.paymentType, PaymentType.cash);
        }

        // Without a deposit field, the cash payment goes on with no deposit extra.
        def.paymentType = PaymentType.cash;
        getIntent().putExtra("def", def);

        nextStep();
    }

    /**
     * Переход к следующему шагу
     */
    @Override
    protected void nextStep() {
        // Cash goes to the auth screen; any other value, including an unset type, goes to the card
        // reader.
        if (def.paymentType == PaymentType.cash) {
            ViewLocator.goToAuth(getActivity());
        } else {
            ViewLocator.goToCardReader(getActivity(), true, true);
        }
    }

    // ======================================================
    // ========= Request to API: ASync ======================
    // ======================================================

    /**
     * Показ прогресса при длительных операциях
     */
    @Override
    public void showProgress() {

    }

    /**
     * Скрыть прогресс при длительных операциях
     */
    @Override
    public void dismissProgress() {

    }

    /**
     * Запрос статуса блокировки платежей на сервере
     */
    @Override
    public ResponseBase sendToService(Object... data) {
        // Runs through the async base class once execute is called, asking the bill service for
        // the block status by merchant id, device id and hash.
        BillService service = new BillService(getActivity());
        return service.getPaymentBlockStatus(settings.getMerchantId(), settings.getDeviceId(), HashStore.getHash(getActivity()));
    }

    /**
     * Результат успешного запроса данных на сервер
     */
    @Override
    public void successResult(ResponseBase result) {
        // The reply replaces the default-constructed response that is used before any reply
        // arrives.
        paymentBlockStatusResponse = (PaymentBlockStatusResponse) result;
        if (null != paymentBlockStatusResponse) {
            // A total block blocks both card and cash, and a card-only block blocks card but
            // allows cash. When neither is set, def's block fields are left unchanged.
            if (paymentBlockStatusResponse.isTotalBlocked()) {
                def.cardBlock = BlockStatus.Blocked;
                def.cashBlock = BlockStatus.Blocked;
            } else if (paymentBlockStatusResponse.isCardBlocked()) {
                def.cardBlock = BlockStatus.Blocked;
                def.cashBlock = BlockStatus.Allowed;
            }
            // def is written back to the intent even when it did not change.
            getIntent().putExtra("def", def);

            // Dialogs are shown only while the screen is resumed. isActive is set at the end of
            // onPostResume and cleared in onPause, because the reply can arrive after the screen
            // has gone to the background.
            if (isActive) {
                if (paymentBlockStatusResponse.isTotalBlocked()) {
                    // смертельный блок, ДЕ-ка не работает
                    Logger.log("death message 1");
                    Alert.show(
                            getString(R.string.attention),
                            getString(R.string.payment_total_blocked),
                            getString(R.string.ok),
                            new Handler() {
                                @Override
                                public void handleMessage(final Message message) {
                                    // отмена действия
                                    setResult(APIResult.payment_cannot_processing.code);
                                    // Returns payment_cannot_processing to the caller and closes,
                                    // since no payment method is left.
                                    finish();
                                }
                            },
                            getActivity());
                } else if (paymentBlockStatusResponse.isCardBlocked()) {
                    // не смертельный блок - ДЕ продолжает работать
                    if (settings.isCashAvailable()) {
                        // With a card-only block and cash allowed, a notice is shown; choosing
                        // card later is still stopped in the choice dialog and in paymentByCard.
                        int id = getResources().getIdentifier("cardBlockMessage", "id", getPackageName());
                        if (id > 0 && findViewById(id) != null) {
                            findViewById(id).setVisibility(View.VISIBLE);
                        }
                    } else {
                        // блокировка только по картам, надо выйти из приложение
                        Logger.log("death message 2");
                        Alert.show(
                                getString(R.string.attention),
                                getString(R.string.payment_by_card_blocked),
                                getString(R.string.ok),
                                new Handler() {
                                    @Override
                                    public void handleMessage(final Message message) {
                                        // отмена действия
                                        setResult(APIResult.payment_cannot_processing.code);
                                        finish();
                                    }
                                },
                                getActivity());
                    }
                }
            }
        }
    }

    /**
     * Результат ошибки запроса данных на сервер
     */
    @Override
    public void errorResult(ResponseBase result) {
    }

    /**
     * Результат отправки запроса на сервер
     */
    @Override
    public void faultResult(ResponseBase result) {

    }

    // ======================================================
    // ========= Events =====================================
    // ======================================================

    /**
     * После отрисовки
     */
    @Override
    protected void onPostResume() {
        // Checks the location settings on each resume before the block status is refreshed.
        needLocationSettingsDialog();

        // The block status is not requested for the API3 entry point or for calls from another app
        // (the "packageName" extra), so the default response stays in use.
        if (def.entryPoint != EntryPoint.API3 && !getIntent().hasExtra("packageName")) {
            execute(); // обновляем состояние блокировки
        }

        super.onPostResume();
        // Set last, so a reply handled before this point shows no dialog.
        isActive = true;
    }

    /**
     * Перед закрыти активити
     */
    @Override
    protected void onPause() {
        // Cleared before the base pause so later async replies show no dialogs.
        isActive = false;
        super.onPause();
    }

    /**
     * Обработка нажатия кнопок навигации
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log("PayActivity onKeyDown ???");
        boolean result = false;
        switch (keyCode) {
            // The break is inside the if. Back from an external caller returns cancel_operation
            // and finishes; without "packageName" the case falls through to the default handling.
            case KeyEvent.KEYCODE_BACK: {
                Logger.log("PayActivity onKeyDown BACK");
                if (getIntent().hasExtra("packageName")) {
                    // отмена действия
                    setResult(APIResult.cancel_operation.code);
                    finish();
                    result = true;
                    break;
                }
            }
            // без внешнего вызова - стандартная обработка
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    // ======================================================
    // ========= Events =====================================
    // ======================================================

    /**
     * Обработка возврата после запуска интент или активити
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean isHandled = false;
        // возврат после настройки считывателя
        if (requestCode == ViewLocator.config_reader_result_code) {
            onActivityResultLog(requestCode, resultCode, intent);
            isHandled = true;
            if (resultCode == APIResult.success_config_reader.code) {
                doneInputDescription();
            }

        } else if (resultCode == APIResult.plug_card_by_chip.code) {
            onActivityResultLog(requestCode, resultCode, intent);
            isHandled = true;
            nextStep();
        } else if (resultCode == APIResult.back.code) {
            onActivityResultLog(requestCode, resultCode, intent);
            isHandled = true;
            setCurrentState(State.enterDesc);
            getIntent().removeExtra(Extras.paymentType);
            doneInputDescription(false);
        }
        // Only results that none of the branches above matched reach the base class.
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Обработчик события после окончания процесса смены typ считывателя карт
     */
    @Override
    protected void successSetupReaderType() {
        // After a reader type change, input is completed again with a preset payment type acted on
        // directly.
        doneInputDescription();
    }

    /**
     * Старт окна ввода данных для платежа
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs the incoming extras before the base onCreate runs.
        Logger.log("PayActivity - onCreate");
        Logger.log(getIntent().getExtras());

        super.onCreate(savedInstanceState);
    }
}
