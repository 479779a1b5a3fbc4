/*
 * Attaches the whole result object as the parcelable extra "result" on the given intent and
 * returns that same intent.
 */
package ru.drarelor.merchant.view.pages.external_api;

import android.content.Intent;

import ru.drarelor.merchant.business.domain.ParcelableObject;

public class FullResult {
    public static Intent get(Intent data, ParcelableObject result){
        data.putExtra("result",result);
        return data;
    }
}
