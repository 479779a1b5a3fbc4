package ru.drarelor.merchant.view.pages.statistic;

import java.util.List;

import ru.drarelor.merchant.business.domain.statistic.Payment;

/**
 * Адаптер списка платежей статистики
 */
public interface IStatisticAdapter {
    void setData(List<Payment> data);
}
