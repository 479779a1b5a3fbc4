/*
 * Callback that receives the date of a clicked shift-report item.
 */
package ru.drarelor.merchant.view.pages.report;

import java.util.Date;

public interface OnClickItemShiftReport {
    void onClick(Date date);
}
