/*
 * Supplies layout resource ids for the statistics and payment-list screens and for the card reader
 * view.
 */
package ru.drarelor.merchant;

import android.content.Context;

import ru.drarelor.merchant.view.pages.statistic.StatisticType;

public interface ILayoutMapper {
	int getByType(StatisticType type);
	int getPaymentsApproved();
	int getPaymentsDeclined();
	int getPaymentsRefunds();
	int getPaymentsChargeback();
	int getPaymentsVoided();
	/**
	 * The only member that takes a Context.
	 */
	int getCardReader(Context ctx);
}
