/*
 * Changes the PIN. The current code is checked against the stored encrypted hash, and a new
 * 4-character code then re-encrypts the plain hash through HashStore before setUpPin is called.
 * Without a set-up PIN, the screen opens activation instead of wiring the inputs. A correct
 * current code moves focus to the new-code field. The change is submitted by the button when the
 * layout has one, or otherwise on each change of the new-code field.
 */
package ru.drarelor.merchant.view.pages.secure;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.ALocationActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.components.fields.IInput;
import ru.drarelor.merchant.view.components.fields.OnCodeInputListener;

public class ChangePinActivity extends ALocationActivity {
	IInput currentCode;
	IInput newCode;

	@Override
	protected void create() {
		currentCode = (IInput)findViewById(R.id.pinInput);
		newCode = (IInput)findViewById(R.id.newPinInput);
		final View btnChange = findViewById(R.id.button1);

		if (!settings.isSetupPin()) {
			ViewLocator.goToActivation(getActivity(), true);
		} else {
			currentCode.setCodeInputListener(new OnCodeInputListener() {
				@Override
				public void onChanged(String value) {
					if (isCurrentCode(value)) {
						newCode.focus();
					}
				}
			});

			// Without a change button, every edit of the new-code field triggers setup.
			if (btnChange == null) {
				newCode.setCodeInputListener(new OnCodeInputListener() {
					@Override
					public void onChanged(String value) {
						setup();
					}
				});
			} else {
				btnChange.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setup();
					}
				});
			}
		}
	}

	private void setup() {
		// The current code is re-checked before saving, and isCurrentCode shows its own alert when
		// the check fails.
		if (settings.isSetupPin()) {
			if (!isCurrentCode(currentCode.getValue())) {
				return;
			}
		}

		// The new code must be exactly 4 characters. Otherwise an alert is shown and its handler
		// refocuses the field.
		if (newCode.getValue().length() != 4) {
			Alert.show(getString(R.string.attention),
					getString(R.string.code_describe),
					getString(R.string.ok),
					new Handler() {
						public void handleMessage(Message msg) {
							newCode.focus();
						}
					}, this);
		} else {
			try {
				// getHash returns the plain hash, and newHash stores it encrypted under the new
				// code and sets CheckPin. Any exception shows cannot_setup_hash and skips setUpPin
				// and the success dialog.
				HashStore.newHash(getActivity(),
						HashStore.getHash(getActivity()),
						newCode.getValue());
				setUpPin(newCode.getValue());
				Alert.show(getString(R.string.info),
						getString(R.string.pin_changed_success),
						getString(R.string.ok),
						new Handler() {
							public void handleMessage(Message msg) {
								goHome();
							}
						}, getActivity());

			} catch (Exception e) {
				Alert.show(getString(R.string.error),
						getString(R.string.cannot_setup_hash),
						getString(R.string.ok), null, getActivity());
			}
		}
	}

	private boolean isCurrentCode(String value) {
		// True only when the length is 4 and HashStore.check decrypts the stored hash. On failure,
		// the alert's handler clears the current-code field.
		boolean result = value.length() == 4 && HashStore.check(currentCode.getValue(), settings.getEncryptHash());
		if (!result) {
			Alert.show(getString(R.string.attention),
					getString(R.string.current_code_wrong),
					getString(R.string.ok),
					new Handler() {
						public void handleMessage(Message msg) {
							currentCode.clear();
						}
					}, this);
		}
		return result;
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.enter_pin);
	}

	@Override
	protected int getLayout() {
		return R.layout.change_pin;
	}

	@Override
	protected AActivity getActivity() {
		return this;
	}
}
