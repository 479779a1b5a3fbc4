/*
 * Registers a new account. The button handler validates email, phone and password in that order
 * and stops at the first problem, showing an error and focusing that field. It then calls execute
 * with email, phone, password and the utm_source string. sendToService maps those four positional
 * params onto SecureServices.registration, so the two orders must match. On success an analytics
 * event is sent, and dismissing the alert opens activation.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.services.SecureServices;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.box.EmailBox;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.dialogs.WaitAlert;
import ru.drarelor.merchant.view.components.fields.APhone;

public class RegistrationActivity extends AAsyncActivity {

	@Override
	protected void create() {
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EmailBox emailBox = (EmailBox) findViewById(R.id.emailBox);
				// An empty email and a malformed one get different messages, and the empty check
				// comes first.
				if(emailBox.getEmail().length() == 0){
					emailBox.setError(getString(R.string.enter_email));
					emailBox.requestFocus();
					return;
				}else if(!emailBox.isValid()){
					emailBox.setError(getString(R.string.email_is_wrong));
					emailBox.requestFocus();
					return;
				}

				APhone phoneInput = (APhone) findViewById(R.id.phoneView);
				// The phone is checked the same way: empty first, then validity.
				if(phoneInput.getPhone().length() == 0){
					phoneInput.setError(getString(R.string.enter_phone_number));
					phoneInput.requestFocus();
					return;
				}else if(!phoneInput.isValid()){
					phoneInput.setError(getString(R.string.phone_number_is_wrong));
					phoneInput.requestFocus();
					return;
				}

				EditText passView = (EditText) findViewById(R.id.passView);
				String password = passView.getText().toString();
				// The password is checked only for being non-empty.
				if(password.length() == 0){
					passView.setError(getString(R.string.enter_pass));
					passView.requestFocus();
					return;
				}

				execute(emailBox.getEmail(), phoneInput.getPhone(), password, getString(R.string.utm_source));
			}
		});
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.registration);
	}

	@Override
	protected int getLayout() {
		return R.layout.registration_act;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void showProgress() {
		WaitAlert.show(null, getString(R.string.please_wait), getActivity());
	}

	@Override
	public void dismissProgress() {
		WaitAlert.hide();
	}

	@Override
	public ResponseBase sendToService(Object... params) {
		return new SecureServices(getActivity())
				.registration((String)params[0], (String)params[1],(String)params[2], (String)params[3]);
	}

	@Override
	public void successResult(ResponseBase result) {
		Analytics.getInstance(getApplicationContext()).send("REGISTRATION");
		Alert.show(getString(R.string.attention), getString(R.string.registration_success), getString(R.string.ok), new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Activation opens only once the alert's handler receives its message.
				ViewLocator.goToActivation(getActivity(), true);
			}
		}, getActivity());
	}
}
