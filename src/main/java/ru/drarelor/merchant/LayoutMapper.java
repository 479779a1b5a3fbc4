/*
 * Picks layout resources for the statistics pages and the card reader. Every statistics type maps
 * to the same payments layout, but each through its own getter.
 */
package ru.drarelor.merchant;

import android.content.Context;

import ru.drarelor.merchant.view.pages.statistic.StatisticType;

public class LayoutMapper implements ILayoutMapper {

	@Override
	public int getByType(StatisticType type) {
		// A null type throws NullPointerException at the switch.
		switch (type) {
			case approved: return getPaymentsApproved();
			case declined: return getPaymentsDeclined();
			case refunds: return getPaymentsRefunds();
			case chargeback: return getPaymentsChargeback();
			case voided: return getPaymentsVoided();
			// Any type without a case gives 0.
			default: return 0;
		}
	}

	@Override
	public int getPaymentsApproved() {
		return R.layout.payments;
	}

	@Override
	public int getPaymentsDeclined() {
		return R.layout.payments;
	}

	@Override
	public int getPaymentsRefunds() {
		return R.layout.payments;
	}

	@Override
	public int getPaymentsChargeback() {
		return R.layout.payments;
	}

	@Override
	public int getPaymentsVoided() {
		return R.layout.payments;
	}

	@Override
	public int getCardReader(Context ctx) {
		return R.layout.card_reader_act;
	}
}
