/*
 * Registers card readers with the server and fetches their configuration, in both cases for a
 * terminal identified by sender and secret key. Each method returns a ResponseBase holding the
 * Network result when there is no connection. Otherwise it sends its request through Connector and
 * passes the parsed reply through getResult from ServiceBase.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ConfigRequest;
import ru.drarelor.merchant.business.domain.reader.ConfigResponse;
import ru.drarelor.merchant.business.domain.reader.RegisterRequest;
import ru.drarelor.merchant.business.domain.reader.RegisterResponse;

/**
 * Сервис отдельных методов по работе с устройствами (картридерами и другое) 
 */
public class ReaderService extends ServiceBase {

    /**
     * Private so that context, set only by the public constructor, is always present.
     */
    @SuppressWarnings("unused")
    private ReaderService() {
    }

    public ReaderService(Context context) {
        this.context = context;
    }

    public ResponseBase register(String sender, String secretKey, String aesEmvKeyVersion, String aesKekKeyVersion, String aesMsKeyVersion,
                                 String encryptedAesKeyValue, String reader, String rsaKeyVersion, String serialNumber) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // Sends the reader's key versions, encrypted AES key value, reader id and serial
            // number in one RegisterRequest. The arguments must keep the constructor's order, with
            // aesEmvKeyVersion, aesKekKeyVersion and aesMsKeyVersion first.
            RegisterResponse response = (RegisterResponse) Connector.execute(context,
                    RequestHelper.REGISTER_READER_URL(context),
                    new RegisterRequest(
                            sender,
                            secretKey,
                            aesEmvKeyVersion,
                            aesKekKeyVersion,
                            aesMsKeyVersion,
                            encryptedAesKeyValue,
                            reader,
                            rsaKeyVersion,
                            serialNumber
                    ).toString(), RegisterResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

    public ResponseBase config(String sender, String secretKey, String reader, String rsaKeyVersion, String aesEmvKeyVersion) {
        ResponseBase rb = null;
        APIResult result = Network.isNetworkAvailable(context);
        if (!APIResult.network_is_available.equals(result)) {
            rb = new ResponseBase().Result(result);
        } else {
            // ConfigRequest takes aesEmvKeyVersion before reader, which differs from this method's
            // parameter order, and its last argument is always the string "128" whatever the
            // caller passes.
            ConfigResponse response = (ConfigResponse) Connector.execute(context,
                    RequestHelper.CONFIG_READER_URL(context),
                    new ConfigRequest(
                            sender,
                            secretKey,
                            aesEmvKeyVersion,
                            reader,
                            rsaKeyVersion,
                            "128"
                    ).toString(), ConfigResponse.class);
            rb = getResult(response);
        }
        return rb;
    }

}
