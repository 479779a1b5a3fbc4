/*
 * Runs device activation: the screen collects an optional order number and an activation code,
 * checks them in validate, and on success calls execute. The overridden sendToService passes those
 * values, plus the IMEI, model, SDK level and ANDROID_ID, to SecureServices.activate. A good
 * result logs an analytics event and opens PIN setup. An error result passes a handler to the base
 * errorResult, and that handler re-checks the registration button. Leaving by the back key or
 * through the wait dialog's handler goes through finActivity, which chooses the exit path from the
 * caller and the stored device id.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.SecureServices;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.utils.updateapp.CheckUpdate;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class ActivationActivity extends AAsyncActivity {
	protected IInput activationCodeInput;
	/**
	 * Optional field. It stays null when the layout has no view named numDogInput, and each use
	 * checks for that.
	 */
	private IInput numOrderInput;

	@Override
	protected void create() {
		((TextView)findViewById(R.id.textView3)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)findViewById(R.id.textView3)).setText(Html.fromHtml(getString(R.string.lbl_act) + (getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone"):"")));

		View btnActivate = findViewById(R.id.button1);
		if (btnActivate != null) {
			btnActivate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activation();
				}
			});
		}
		// The id is looked up by name because a layout may not define it. getIdentifier returns 0
		// when the name is unknown, hence the > 0 check.
		int numOrderInputId = getActivity().getResources().getIdentifier("numDogInput", "id", getActivity().getPackageName());
		if (numOrderInputId > 0) {
			numOrderInput = (IInput) findViewById(numOrderInputId);
		}
		activationCodeInput = (IInput)findViewById(R.id.actCodeInput);
		activationCodeInput.setCodeInputListener(new OnCodeInputListener() {
			@Override
			public void onChanged(String value) {
				// The code field submits on change only when the layout has no activate button.
				// When the button exists, submission waits for a click.
				if(btnActivate == null) {
					activation();
				}
			}
		});

		// Same lookup by name as above. Both the id and the view must exist before the
		// registration button is wired.
		int registerId = getResources().getIdentifier("btnRegister", "id", getPackageName());
		if (registerId > 0) {
			if (findViewById(registerId) != null) {
				enableRegistration(registerId);
			}
		}

		CheckUpdate.needUpdate(getActivity());
	}

	/**
	 * Returns true only when no input error was found. With the needInstallUpdate extra set, it
	 * runs the update check instead and returns false, so activation does not start.
	 */
	protected boolean validate() {
		boolean result = false;
		if (getIntent().getBooleanExtra("needInstallUpdate", false)) {
			CheckUpdate.needUpdate(getActivity());
		} else {
			boolean hasError = false;
			Integer numOrder = getNumOrder();
			// A missing or zero order number counts as an error only if the order field exists.
			// With no field and no extra, validation passes and the order number stays null.
			if(numOrder == null || numOrder == 0) {
				if (numOrderInput != null) {
					numOrderInput.setWrong(getString(R.string.enter_num_contract));
					numOrderInput.focus();
					hasError = true;
				}
			}

			String actCode = activationCodeInput.getValue();
			if(actCode.length() == 0){
				activationCodeInput.setWrong(getString(R.string.enter_act_code));
				// Focus goes to the first wrong field. If the order field already failed, it keeps
				// focus.
				if(!hasError)
					activationCodeInput.focus();
				hasError = true;
			}

			result = !hasError;
		}
		return result;
	}

	/**
	 * The numOrder extra takes priority, and the field is read only when the extra is absent or
	 * null. An empty or null string gives null, and "1234" gives 1234. A non-numeric string makes
	 * parseInt throw NumberFormatException.
	 */
	protected Integer getNumOrder() {
		String numOrderStr = null;
		if (getIntent().hasExtra("numOrder"))
			numOrderStr = getIntent().getExtras().getString("numOrder");

		if(numOrderStr == null && numOrderInput != null) {
			numOrderStr = numOrderInput.getValue();
		}

		return numOrderStr == null || numOrderStr.length() <= 0 ? null : Integer.parseInt(numOrderStr);
	}

	protected Integer getActivationCode() {
		// validate only guarantees a non-empty code. parseInt still throws on non-digits, or on
		// values past Integer.MAX_VALUE such as "9999999999".
		return Integer.parseInt(activationCodeInput.getValue());
	}

	protected String getIMEI() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	protected String getDeviceModel() {
		return Build.MODEL;
	}

	protected String getVersion() {
		// The SDK level is returned as text, for example 28 becomes "28".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	protected String getDeviceID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The registration button is shown and wired only when the stored device id is null or empty.
	 * Otherwise it is set to GONE, so it takes no layout space.
	 */
	private void enableRegistration(final int id) {
		String deviceId = settings.getDeviceId();
		if(deviceId == null || deviceId.length() == 0){
			findViewById(id).setVisibility(View.VISIBLE);
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ViewLocator.goToRegistration(getActivity());
				}
			});
		}else{
			findViewById(id).setVisibility(View.GONE);
		}
	}

	// UI

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.activation);
	}

	@Override
	protected int getLayout() {
		return R.layout.activation_act;
	}

	@Override
	public void showProgress() {
		// The handler given to the wait dialog runs finActivity when it receives a message, so
		// that message closes or exits this screen.
		WaitAlert.show(null, getString(R.string.please_wait), false, getActivity(),
				new Handler(){
			@Override
			public void handleMessage(Message msg) {
				finActivity();
			}
		});
	}

	@Override
	public void dismissProgress() {
		WaitAlert.hide();
	}

	private void activation(){
		// execute is reached only after validate returns true.
		if(validate())
			execute();
	}

	@Override
	public ResponseBase sendToService(Object... params) {
		// The getters are read at call time, so the order number may be null, and a non-numeric
		// activation code throws inside this call.
		return new SecureServices(getActivity())
				.activate(getNumOrder(), getActivationCode(), getIMEI(), getDeviceModel(), getVersion(), getDeviceID());
	}

	@Override
	public void successResult(ResponseBase result) {
		Analytics.getInstance(getApplicationContext()).send("ACTIVATION");
		ViewLocator.goToSetupPin(getActivity());
		// A caller that passed packageName keeps this activity open beneath PIN setup, and all
		// other callers finish it.
		if (!getIntent().hasExtra("packageName"))
			finish();
	}

	@Override
	public void errorResult(ResponseBase result) {
		// enableRegistration decides visibility from the stored device id, so the handler re-runs
		// it after error handling.
		super.errorResult(result, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int buttonId = getResources().getIdentifier("btnRegister", "id", getPackageName());
				if (buttonId > 0) {
					if (findViewById(buttonId) != null) {
						enableRegistration(buttonId);
					}
				}
			}
		});
	}

	@Override
	protected AActivity getActivity() {
		return this;
	}

	/**
	 * With a packageName extra, the caller receives cancel_activation. Without it, a null stored
	 * device id moves the task back and kills the app. A stored device id just finishes this
	 * activity.
	 */
	private void finActivity() {
		if (getIntent().hasExtra("packageName")) {
			setResult(APIResult.cancel_activation.code);
			finish();
		} else {
			if(settings.getDeviceId() == null) {
				moveTaskToBack(true);
				((IApp)getApplication()).kill(null);
				Logger.log("EXIT");
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finActivity();
			break;
		}
		// For the back key, the base key handling still runs after finActivity.
		return super.onKeyDown(keyCode, event);
	}

}
