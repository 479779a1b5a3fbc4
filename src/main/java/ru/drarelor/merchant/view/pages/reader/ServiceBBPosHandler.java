/*
 * Drives a BBPos card payment from both sides. handleMessage reads the reader service's Bundle,
 * changes icrBase state, and shows PIN, application-choice and error dialogs. It also stores
 * confirm data, serial number, track and card type in the activity intent. sendToService runs the
 * numbered BillService calls for card confirmation, EMV authorization and EMV confirmation.
 * successResult hands server answers back to the reader or on to the signature or receipt screens.
 * The intent is the shared store between these steps: paymentId saved after authorization later
 * decides how a failed final result is handled.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.TransactionResult;
import ru.drarelor.merchant.business.domain.bill.AppCard;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.services.BillService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.geo.Loc;
import ru.drarelor.merchant.geo.LocationUtils;
import ru.drarelor.merchant.utils.CardTypeConverter;
import ru.drarelor.merchant.utils.IntentExtras;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.InputAlert;
import ru.drarelor.merchant.view.components.dialogs.RBChooser;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.secure.HashStore;

/**
 * Обработчик сообщений ридеров BBPos (EmvSwipe и WisePad)
 */
public class ServiceBBPosHandler extends Handler implements IServiceHandler {
	private final ICRBase icrBase;
    private final Activity activity;
	private final Def def;

	public ServiceBBPosHandler(ICRBase icrBase, Activity activity) {
		super();
		this.icrBase = icrBase;
		this.activity = activity;
		Logger.log("ServiceDRD50Handler created");
		// The "def" extra must be in the launching intent; its entryPoint decides the API3 flag
		// passed to every BillService call.
		def = getIntent().getParcelableExtra(	"def");
		assert(def!=null);
	}

	@Override
	public void handleMessage(Message msg) {
		// обрабатываем сообщение от ридера

		final Bundle data = msg.getData();
		Logger.log("handleMessage in ServiceBBPosHandler");
		Logger.log(data != null ? data.keySet().toString() : "null");
		// A message without data is ignored.
		if (data != null) {
			// Only the first matching key in this chain is handled, so the order matters when a
			// Bundle carries several keys.
			if (data.containsKey("no_device_detected")) {
				// устройство не обнаружено
				icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
			} else if (data.containsKey("device_unplugged")) {
				// отключили устройство
				icrBase.changeCurrentState(CardReaderActivityState.readerNotFound);
			} else if (data.containsKey("device_off")) {
				// устройство выключено. Останавливаем и запускаем сервис заново
				icrBase.stop();
				// A switched-off reader gets a full restart: stop first, then start.
				icrBase.start();
			} else if (data.containsKey("device_plugged")) {
				// если устройство подключено, то запускаем процедуру чтения карты
				icrBase.sendMessageToService( "readCard", "readCard" );
				icrBase.changeCurrentState( CardReaderActivityState.readCard );
			} else if (data.containsKey("use_icc_card")) {
				// просят вставить чипованную карту
				icrBase.changeCurrentState( CardReaderActivityState.readCard );
				Alert.show( getString(R.string.attention), APIResult.plug_card_by_chip.getText(getActivity()), getString(R.string.ok), null, getActivity());
			} else if (data.containsKey("read")) {
				// чтение по чипу
				icrBase.showLoader( getString( R.string.scan_chip_card_please_wait) );
				icrBase.sendMessageToService("device_info", "device_info");
			} else if (data.containsKey("enter_pin")) {
				// ввод пин кода по чипу
				if (icrBase.getSettings().getReaderType() == ReaderType.BBpos_WisePad.value()) {
					Alert.show( getString( R.string.attention), "enter_pin", getString(R.string.ok), null, getActivity());
				} else {
					InputAlert.show(getString( R.string.attention), getString( R.string.enter_pin_code),
							getString( R.string.wrong_pin_code), getString( R.string.ok), getString( R.string.cancel), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// OK sends the entered text from the "value" key as the PIN; cancel
							// sends cancel_pin instead.
							icrBase.sendMessageToService( "pin", msg.getData().getString("value"));
						}
					}, new Handler() {

						@Override
						public void handleMessage(Message msg) {
							icrBase.sendMessageToService( "cancel_pin", "cancel_pin" );
						}
					}, getActivity());
				}
			} else if (data.containsKey("auth")) {
				// авторизация карты (команда 5)
				icrBase.changeCurrentState( CardReaderActivityState.auth );
				// Code 5 is the code sendToService handles as EMV authorization, with the reader's
				// auth payload as the argument.
				icrBase.execute( 5, data.getString("auth") );
			} else if (data.containsKey("confirm")) {
				// сохраняем данные для подтверждения операции
			    getIntent().putExtra("confirm", data.getString("confirm"));
			} else if (data.containsKey("uid")) {
				// приходит serial номер
				getIntent().putExtra("serialNumber", data.getString("uid"));
			} else if (data.containsKey("swipe_again")) {
				icrBase.changeCurrentState(CardReaderActivityState.readCard);
			} else if (data.containsKey("pan") && data.getString("pan").length() > 0) {
				// далее проверка номера карты
				getIntent().putExtra("serialNumber", "BBPOSEMVSwipe");
				getIntent().putExtra(Extras.track, data.getString(Extras.track));
				final String pan = data.getString("pan");
				getIntent().putExtra(Extras.cardType, CardTypeConverter.getType(pan));
				// Only the last four digits are shown for confirmation, e.g. a pan
				// "4111111111111111" gives "1111".
				icrBase.confirmCardNumber( CardTypeConverter.getType(pan), pan.substring(pan.length() - 4) );
			} else if (data.containsKey("final_success")) {
				// оплата успешна
				icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.APPROVED);
			} else if (data.containsKey("final_error")) {
				// оплата не успешна
				if (getIntent().getStringExtra(Extras.paymentId) == null) {
					Alert.show(getString( R.string.attention), APIResult.transaction_aborted_by_card.getText(getActivity()), getString( R.string.ok), new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                        	ViewLocator.finActivity(getActivity(), getIntent(), APIResult.transaction_aborted_by_card.code);
                        }
                    }, getActivity());
				} else {
					icrBase.execute(1, getIntent().getStringExtra("confirm"), TransactionResult.DECLINED);
				}
			} else if (data.containsKey("error")) {
				// EmvSwipe errors go to their own processor, and every other reader type uses the
				// WisePad processor.
				if(icrBase.getSettings().getReaderType() == ReaderType.BBpos_EmvSwipe.value()) {
					BBPosEmvSwipeErrorProcessor.check(icrBase, getActivity(), data.getString("error"));

				}  else {
					BBPosWisePadErrorProcessor.check(icrBase, getActivity(), data.getString("error"));
				}
			} else if(data.containsKey("selectApp")) {
				// Each application name keeps its position as index, e.g. "A,B" gives (A,0) and
				// (B,1). Trailing empty strings are dropped by split, so a value of only commas
				// gives zero entries and reaches the log branch.
				String[] appList = data.getString("selectApp").split(",");
				ArrayList<AppCard> appCard = new ArrayList<AppCard>();
				for(int j = 0; j < appList.length; j++)
					appCard.add(new AppCard(appList[j], j));
                
				if(appList.length > 0){
					RBChooser.show(getActivity(), appCard, getString(R.string.reader_select_card_app), new Handler(){
	        			@Override
	        			public void handleMessage(Message msg) {
							int index=msg.getData().getInt("index");
							Logger.log("selected "+index);
							// The chosen index goes back to the service; cancelling the chooser
							// opens a new payment instead.
							icrBase.sendMessageToService("selectAppResponse", index);
	        			}
	        		}, new Handler(){
	        			@Override
	        			public void handleMessage(Message msg) {        				
	        				ViewLocator.goToMakeNewPayment(getActivity());
	        			}}, getString(R.string.continue_cap), getString(R.string.cancel_transaction),false);
				} else {
					Logger.log("appList is Empty");
				}
			} else if (data.containsKey("battery_level")) {
				//уведомляем пользователя о низком заряде батареи ридера
				int battery_level = data.getInt("battery_level");
				// The level is saved on every report, and the notice appears only below 15, e.g.
				// 14 shows the low-battery text followed by "14%".
				new Settings(getActivity()).setBatteryLevel(battery_level);
				if (battery_level < 15) {
					Notify.showLong(getActivity(), getString( R.string.battery_level_low) + " " + battery_level + "%");
				}
			}
		}
	}

	String getString(int resId) {
		return activity.getString(resId);
	}

	Intent getIntent() {
		return activity.getIntent();
	}

    Activity getActivity() {
        return activity;
    }

	/**
	 * обрабатывает запросы из АПИ и отправляет результаты на сервис
	 * параметры приходят в виде массива
	 * @param params
	 * параметр 0 код метода (1 - подтверждение EMV, 2 - проверка карты, 5 - авторизация EMV)
	 * @return результат
	 */
	@Override
	public ResponseBase sendToService(Object... params) {
		// params[0] must be a boxed int; params[1] is the payload string and, for command 1,
		// params[2] is the TransactionResult.
		int command = (int)params[0];
		Logger.log("sendToService command " + command);
		ResponseBase ret = null;
		Settings settings = icrBase.getSettings();
		final ReaderType readerType = ReaderType.valueOf(settings.getReaderType());
		// Any command other than 1, 2 or 5 returns null.
		switch(command){
		case 2:
			// Card confirmation sends the payload with the aesMsKeyVersion extra, unlike commands
			// 5 and 1, which send aesKeyVersion and rsaKeyVersion.
			ret = new BillService(getActivity().getApplicationContext()).confirmCard( settings.getDeviceId(), HashStore.getHash(getActivity()),
					(String)params[1], readerType.value(), readerType.name(), getIntent().getStringExtra("aesMsKeyVersion"), def.entryPoint == EntryPoint.API3);
			break;
		case 5:
			// The current location is sent with the authorization as latitude and longitude.
			Loc current = LocationUtils.getCurrentLocation(getActivity().getApplicationContext());
			// A missing amount extra is sent as 0, and a missing vat extra falls back to the
			// default tax rate.
			ret = new BillService(getActivity().getApplicationContext()).authEmvData( settings.getDeviceId(), HashStore.getHash(getActivity()),
					(String)params[1], readerType.name(), getIntent().getStringExtra("aesKeyVersion"), getIntent().getStringExtra("rsaKeyVersion"),
					getIntent().getDoubleExtra("amount", 0), IntentExtras.getDescription(getActivity().getApplicationContext(), getIntent()),
					current.lat, current.lon, readerType.value(), getIntent().getIntExtra("vat", DefaultValue.getValueAddedTaxRate(getActivity())),
					def.entryPoint == EntryPoint.API3);
			break;
		case 1:
			// Confirmation uses the paymentId stored from the earlier AuthEMVResponse together
			// with the result passed in params[2].
			ret = new BillService(getActivity().getApplicationContext()).confirmAuthEmv(  settings.getDeviceId(), HashStore.getHash(getActivity()),
						(String)params[1], getIntent().getStringExtra(Extras.paymentId), readerType.name(),
						getIntent().getStringExtra("aesKeyVersion"), getIntent().getStringExtra("rsaKeyVersion"), readerType.value(), (TransactionResult)params[2],
						def.entryPoint == EntryPoint.API3);
			break;
		}

		return ret;
	}


	/**
	 * обрабатывает результат с сервиса и отправляет дальше на ридер
	 * @param response результат ответа с сервиса на Intent данные ответа
	 */
	@Override
	public void successResult(ResponseBase response) {
		if (response instanceof ConfirmCardResponse) {
			// спрашиваем о карте
			icrBase.changeCurrentState(CardReaderActivityState.confirm);
			// The server's card type and last four digits replace the locally derived ones in the
			// confirmation prompt.
			icrBase.confirmCardNumber( ((ConfirmCardResponse) response).card.cardType, ((ConfirmCardResponse) response).card.lastFourDigits);
		} else if (response instanceof AuthEMVResponse) {
			Logger.log("got AuthEMVResponse");
			// These extras are used later: paymentId decides the final_error branch and feeds
			// command 1. The returned emv data then goes to the reader.
			getIntent().putExtra(Extras.paymentId, ((AuthEMVResponse) response).authEmv.id);
			getIntent().putExtra(Extras.authCode, ((AuthEMVResponse) response).authEmv.authCode);
			getIntent().putExtra(Extras.dateTime, ((AuthEMVResponse) response).dateTime);
			icrBase.sendMessageToService("authEmvResponse", ((AuthEMVResponse)response).authEmv.emv);
		} else if (response instanceof ConfirmAuthEMVResponse) {
			Logger.log("got ConfirmAuthEMVResponse");
			final ConfirmAuthEMVResponse cc = (ConfirmAuthEMVResponse)response;
			// sign opens the signature screen, receipt opens the receipt screen, and any other
			// value shows a not-approved alert whose OK finishes with payment_not_confirmed.
			if (cc.authEmv == AuthTransaction.sign) {
				ViewLocator.goToSign( getActivity());
			} else if (cc.authEmv == AuthTransaction.receipt) {
				ViewLocator.goToPrintOrSendReceipt(getActivity(), true, DefaultValue.doPrinting(getActivity(), icrBase.getDef()), ReceiptType.card, null, true, true);
			} else {
				Alert.show(getString( R.string.attention), getString( R.string.payment_dont_aprooved), getString( R.string.ok), new Handler() {
					@Override
					public void handleMessage(Message msg) {
                        icrBase.finishActivity(APIResult.payment_not_confirmed);
					}
				}, getActivity());
			}
		}
	}
}
