/*
 * Defines the two ways a statistic box is filled: from computed sales figures, or from ready text.
 */
package ru.drarelor.merchant.view.components.box.statistic;

import ru.drarelor.merchant.view.pages.statistic.StatisticType;

public interface IStatisticInfo {
   public void setValue(StatisticType type, int saleCount, double totalSum, long date);
   public void setValue(String value);
}
