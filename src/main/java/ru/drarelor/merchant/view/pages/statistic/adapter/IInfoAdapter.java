/*
 * Contract for detail views: init fills the view from a response, and onClick supplies a row
 * listener.
 */
package ru.drarelor.merchant.view.pages.statistic.adapter;

import android.view.View;

import ru.drarelor.merchant.business.domain.ResponseBase;

public interface IInfoAdapter {
    public void init(ResponseBase response);

    public void onClick(final View.OnClickListener click);
}
