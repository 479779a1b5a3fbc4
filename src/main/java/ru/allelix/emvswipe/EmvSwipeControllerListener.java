/*
 * Turns callbacks from a BBPos EmvSwipeController into Bundle messages sent through one Messenger,
 * and moves the reader to the next EMV step when a callback asks for it. The owner must call
 * setEmvSwipeController right after building the controller, because card-check retries, startEmv
 * and setAmount all go through that field. A typical run goes device info, startEmv, amount
 * request, card check, then optional application choice and PIN, online authorisation, batch data
 * and the final result. The receiving side answers through the controller itself.
 */
package ru.allelix.emvswipe;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.EmvOption;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;
import com.bbpos.emvswipe.EmvSwipeController.TransactionType;

import java.util.ArrayList;
import java.util.Hashtable;

import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.Msg;

/**
 * Переводит события ридера BBPos в сообщения для ServiceBBPosHandler
 */
public class EmvSwipeControllerListener implements EmvSwipeController.EmvSwipeControllerListener {

	private final String sum;
	/**
	 * Receives every message. A RemoteException while sending is only logged, so a lost receiver
	 * does not stop later reader callbacks.
	 */
	private final Messenger outMessenger;
	private EmvSwipeController emvSwipeController;

	public EmvSwipeControllerListener(Context context, String sum, Messenger outMessenger) {
		this.sum = sum;
		this.outMessenger = outMessenger;
	}

	public void setEmvSwipeController(EmvSwipeController emvSwipeController) {
		this.emvSwipeController = emvSwipeController;
	}

	private void sendMessage(Message msg) {
		try {
			outMessenger.send(msg);
		} catch (RemoteException e) {
			Logger.log("EmvSwipeControllerListener got error in outMessenger");
			Logger.log(e);
		}
	}

	private void sendMessage(String key) {
		// The key is also used as its value, so receivers only test whether the key is present, as
		// DeviceManager does with device_plugged.
		sendMessage(Msg.get(key, key));
	}

	@Override
	public void onNoDeviceDetected() {
		sendMessage("no_device_detected");
	}

	@Override
	public void onDevicePlugged() {
		sendMessage("device_plugged");
	}

	@Override
	public void onDeviceUnplugged() {
		sendMessage("device_unplugged");
	}

	@Override
	public void onBTv2Connected() {
		// A Bluetooth connection is reported under the same key as a wired plug-in, so receivers
		// need no separate case for it.
		sendMessage("device_plugged");
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData) {
		Logger.log("onReturnCheckCardResult " + result);
		if (result == CheckCardResult.SWIPED_CARD) {
			String serviceCode = decodeData.get("serviceCode");
			if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
				// карта с чипом: просим вставить её в ридер
				sendMessage("use_icc_card");
				emvSwipeController.checkCard();
			} else {
				// A swiped card whose service code does not start with 2 or 6 is reported with its
				// masked PAN and encrypted track 2 for the receiver to process.
				sendMessage(Msg.get("pan", decodeData.get("maskedPAN"), "track", decodeData.get("encTrack2")));
			}
		} else if (result == CheckCardResult.BAD_SWIPE) {
			sendMessage("swipe_again");
			// After a bad swipe, the card check restarts so the customer can swipe again without a
			// new request.
			emvSwipeController.checkCard();
		} else if (result == CheckCardResult.INSERTED_CARD) {
			sendMessage("read");
		}
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
		sendMessage(Msg.get("uid", deviceInfoData.get("uid")));
		sendMessage(Msg.get("battery_level", Integer.parseInt(deviceInfoData.get("batteryPercentage"))));
		// Device info starts the EMV flow: uid and battery level go out first, then the
		// transaction begins. The battery percentage must parse as an integer.
		emvSwipeController.startEmv(EmvOption.START);
	}

	@Override
	public void onRequestSetAmount() {
		// Removes spaces and turns a decimal comma into a point, so "1 234,50" is sent as
		// "1234.50".
		emvSwipeController.setAmount(sum.replace(" ", "").replace(',', '.'), "", "643", TransactionType.GOODS);
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		StringBuilder apps = new StringBuilder();
		// Joins the names with commas in list order, so [A, B] gives "A,B" and an empty list gives
		// "". The reply comes back as an int through the service's selectAppResponse.
		for (String app : appList) {
			if (apps.length() > 0) {
				apps.append(",");
			}
			apps.append(app);
		}
		sendMessage(Msg.get("selectApp", apps.toString()));
	}

	@Override
	public void onRequestPinEntry() {
		sendMessage("enter_pin");
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		sendMessage(Msg.get("auth", tlv));
	}

	@Override
	public void onReturnBatchData(String tlv) {
		sendMessage(Msg.get("confirm", tlv));
	}

	@Override
	public void onReturnTransactionResult(TransactionResult result) {
		Logger.log("onReturnTransactionResult " + result);
		// Any result other than APPROVED ends as final_error.
		if (result == TransactionResult.APPROVED) {
			sendMessage("final_success");
		} else {
			sendMessage("final_error");
		}
	}

	@Override
	public void onError(EmvSwipeController.Error error) {
		Logger.log("onError " + error);
		// The name of the error's enum constant is sent as the text.
		sendMessage(Msg.get("error", error.name()));
	}
}
