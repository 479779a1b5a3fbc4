package ru.drarelor.merchant.view.pages.statistic.calendar;

import ru.drarelor.merchant.R;

/**
 * Названия месяцев для календаря
 */
class Tools {
    static final int[] months = {R.string.jan, R.string.feb, R.string.mar, R.string.apr, R.string.may, R.string.jun,
            R.string.jul, R.string.aug, R.string.sep, R.string.oct, R.string.nov, R.string.dec};
}
