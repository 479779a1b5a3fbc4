/*
 * Card reader screen that shows each reader stage by toggling prebuilt layout boxes, and fills a
 * header with payment details taken from intent extras. showLoader, readCard and readerNotFound
 * use views cached by initReaderActivity. changeCurrentState swaps the authorization and reader
 * boxes before passing the state to the base class. The header is built from one of three sources:
 * fields parsed from the description string, an order's extras, or a plain description and amount.
 * A parsed amount, phone or email is written back into the activity's intent.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import ru.drarelor.merchant.IApp;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.bill.CardType;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.QrCodeFormat;
import ru.drarelor.merchant.view.components.Builder;
import ru.drarelor.merchant.view.components.fields.PhoneFormatter;

public class CardReaderActivity extends CardReaderBaseActivity {

	private View main;	
	private View progressBar;
	private TextView messageView;
	private View enterCardReaderBox; 
	private View framePreparing;	
	private View readCardBox;
	private View readerBox;
	private View authBox;
	private View enterOrSwipeCardBox;

	/**
	 * Typed text replaces Extras.desc only when it is non-empty, so clearing the field keeps the
	 * last non-empty text. Every edit also refreshes the app's touch time.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() > 0) {
				getIntent().putExtra(Extras.desc, s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			IApp app = (IApp)getApplication();
			app.updateTouchTime();
		}
	};

	@Override
	protected void initReaderActivity() {
		progressBar = findViewById(R.id.progressBar);
		messageView = (TextView) findViewById(R.id.messageView);		
		enterCardReaderBox = findViewById(R.id.enterCardReaderBox);
		enterOrSwipeCardBox = findViewById(R.id.enterOrSwipeCardBox);
		readCardBox = findViewById(R.id.readCardBox);		
		framePreparing = findViewById(R.id.frame_preparing);	
		main = findViewById(R.id.headerBox);		
		// This view is looked up by name because the layout may lack it. getIdentifier returns 0
		// for an unknown name, and the null check covers an id that exists but is not in this
		// layout.
		int id = getResources().getIdentifier("readerNotFoundIView", "id", getPackageName());
		if (id > 0 && findViewById(id) != null) {
			ImageView iv = (ImageView)findViewById(id);
			if (settings.isDualReader()) {
				iv.setImageResource(R.drawable.reader_not_found_drd);
			} else{
				iv.setImageResource(R.drawable.reader_not_found);
			}
		}

		// readerBox and authBox stay null when absent, and changeCurrentState then skips all box
		// switching.
		id = getResources().getIdentifier("readerBox", "id", getPackageName());
		if (id > 0) {
			readerBox = findViewById(id);
			if (readerBox != null){
				readerBox.setVisibility(View.VISIBLE);
			}		
		}	

		// The authorization box starts hidden, so the reader box is shown first.
		id = getResources().getIdentifier("authBox", "id", getPackageName());
		if (id > 0) {
			authBox = findViewById(id);
			if (authBox != null){
				authBox.setVisibility(View.GONE);				
			}		
		}	
	}

	@Override
	public void changeCurrentState(CardReaderActivityState newState) {
		// Boxes are switched only when the layout has both of them, but the state always reaches
		// the base class below.
		if (authBox!=null && readerBox != null){			
			TextView capView = (TextView)findViewById(R.id.caption);
			if (capView != null){
				capView.setText(getTopBarTitle());
			}			

			if (newState == CardReaderActivityState.auth) {
				// A refund keeps the reader box visible even in the auth state, so no
				// authorization box appears.
				if (isRefund()) {
					authBox.setVisibility(View.GONE);					
					readerBox.setVisibility(View.VISIBLE);					
				} else {
					authBox.setVisibility(View.VISIBLE);
					readerBox.setVisibility(View.GONE);					
				}
			}
			else {
				authBox.setVisibility(View.GONE);				
				readerBox.setVisibility(View.VISIBLE);
			}
		}
		super.changeCurrentState(newState);
	}

	@Override
	protected void initPage() {		
		updateHeaderBox();		
	}

	@Override
	public void updateHeaderBox() {
		// The header is cleared and rebuilt on each call. With no extras, it is left untouched.
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null){
			String value = bundle.getString(Extras.desc);		
			// A missing amount defaults to 0.00, and 0.00 is treated below as not yet known.
			Double amount = bundle.getDouble("amount", 0.00);					
			LinearLayout main = (LinearLayout)findViewById(R.id.headerBox);			
			main.removeAllViews();
			if (QrCodeFormat.hasFields(value)){				
				QrCodeFormat.makeTable(getActivity(), main, value);
				LinkedHashMap<String, String> map = QrCodeFormat.simpleParse(value);

				// A parsed Amount fills in only when no amount was passed. If tryParse yields
				// 150.0, for example, it is stored under "amount", while a zero or negative result
				// is not stored.
				if (amount == 0.00 && map.containsKey("Amount")){
					amount = SystemTools.tryParse(map.get("Amount"));

					if (amount > 0.00) {
						getIntent().putExtra("amount", amount);
					}
				}

				if (map.containsKey("Phone")){
					getIntent().putExtra("phone", map.get("Phone"));
				}

				if (map.containsKey("Email")){
					getIntent().putExtra("email", map.get("Email"));
				}
			}
			else{
				// A numOrder extra selects the order layout, which has five fixed rows: order
				// number, table, name, sum and phone.
				if (bundle.getString("numOrder") != null){
					String numOrder = bundle.getString("numOrder");
					String tableNumber = bundle.getString("tableNumber");	
					String name = bundle.getString("name");	
					amount = bundle.getDouble("amount");					
					String phone = bundle.getString("phone");		

					main.addView(Builder.create(getActivity(), getString(R.string.num_order_), numOrder, false));
					main.addView(Builder.create(getActivity(), getString(R.string.table_number), tableNumber, false));
					main.addView(Builder.create(getActivity(), getString(R.string.name), name, false));
					main.addView(Builder.create(getActivity(), getString(R.string.sum), SystemTools.doubleFormat(amount) + " "
							+ getString(R.string.r), true));
					main.addView(Builder.create(getActivity(), getString(R.string.phone_number), PhoneFormatter.format(phone), true));
				}
				else{
					amount = bundle.getDouble("amount", 0.00);
					Integer vat = getIntent().getIntExtra("vat", 0);

					// The description is editable only while the reader is missing, and its edits
					// flow to textWatcher with 255 passed to Builder. Otherwise it is a read-only
					// row.
					if (CardReaderActivityState.readerNotFound.equals(currentState)){
						main.addView(Builder.create(getActivity(), value, textWatcher, 255));
					}
					else {
						main.addView(Builder.create(getActivity(), getString(R.string.desc_title) + ":", value, true));
					}					

					main.addView(Builder.create(getActivity(), getString(R.string.sum), SystemTools.doubleFormat(amount) + " "
							+ getString(R.string.r), true));

					// The VAT row appears only for a positive percentage, so the default of 0
					// hides it.
					if (vat > 0){
						main.addView(Builder.create(getActivity(), getString(R.string.vat_title), vat + " %", true)); 
					}			
				}
			}
		}
	}

	@Override
	public void deviceIsNotSupport() {
	}

	@Override
	public void showLoader(String msg) {
		Logger.log("showLoader " + msg);
		messageView.setText(msg);
		progressBar.setVisibility(View.VISIBLE);		
		enterCardReaderBox.setVisibility(View.GONE);
		if (enterOrSwipeCardBox != null){
			enterOrSwipeCardBox.setVisibility(View.GONE);
		}
		readCardBox.setVisibility(View.GONE);
		framePreparing.setVisibility(View.VISIBLE);				
	}

	@Override
	protected boolean readCard() {
		// The view changes apply only if the base read succeeds, and that result is returned
		// unchanged.
		if (super.readCard()) {
			// Dual-reader mode hides the spinner and shows the insert-or-swipe box in place of the
			// read-card box.
			if (settings.isDualReader()) {
				progressBar.setVisibility(View.GONE);
				enterOrSwipeCardBox.setVisibility(View.VISIBLE);
				enterCardReaderBox.setVisibility(View.GONE);
				readCardBox.setVisibility(View.GONE);
				framePreparing.setVisibility(View.GONE);
			}
			else {
				enterCardReaderBox.setVisibility(View.GONE);
				if (enterOrSwipeCardBox != null) {
					enterOrSwipeCardBox.setVisibility(View.GONE);	
				}			
				framePreparing.setVisibility(View.GONE);
				readCardBox.setVisibility(View.VISIBLE);
				main.setVisibility(View.VISIBLE);
			}			
			return true;
		}
		return false;
	}

	@Override
	protected void readerNotFound() {
		// The base handling runs first, then the connect-reader prompt replaces the reading and
		// preparing views.
		super.readerNotFound();
		readCardBox.setVisibility(View.GONE);		
		framePreparing.setVisibility(View.GONE);
		enterCardReaderBox.setVisibility(View.VISIBLE);
		if (enterOrSwipeCardBox != null) {
			enterOrSwipeCardBox.setVisibility(View.GONE);	
		}		
		main.setVisibility(View.VISIBLE);	
	}

	@Override
	protected void showResult() {

	}

	@Override
	public void confirmCardNumber(CardType cardType, String lastFourDigits) {
		// The card type and last digits are stored in this activity's intent before moving to the
		// confirmation screen.
		getIntent().putExtra(Extras.cardType, cardType);
		getIntent().putExtra(Extras.lastDigits, lastFourDigits);		

		ViewLocator.goToConfirmCard(getActivity());
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
}
