/*
 * Serializes a request object to JSON with the shared mapper, logs it and posts it with a JSON
 * content type through Connector.post. Response handling and result codes are therefore the same
 * as for the other requests. Unlike Connector's methods, execute here is an instance method.
 */
package ru.drarelor.merchant.business.connector;

import android.content.Context;

import java.io.IOException;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.common.logger.Logger;

/**
 * POST запрос с телом JSON.
 */
public class JsonConnector extends Connector {

    public ResponseBase execute(Context context, String url, RequestBase request, Class<? extends ResponseBase> clazz) {
        try {
            String body = JsonMapper.getInstance().mapper.writeValueAsString(request);
            Logger.log("Request: " + url + " " + body);
            return post(url, "application/json; charset=UTF-8", body.getBytes(UTF8), clazz);
        } catch (IOException e) {
            Logger.log(e);
            return create(clazz, APIResult.unknown_error);
        }
    }
}
