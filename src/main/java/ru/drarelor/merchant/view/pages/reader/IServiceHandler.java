/*
 * Adds handling of Android Messages to the IUAsync contract.
 */
package ru.drarelor.merchant.view.pages.reader;

import android.os.Message;

import ru.drarelor.merchant.view.async.IUAsync;

public interface IServiceHandler
        extends IUAsync {
    void handleMessage(Message message);
}
