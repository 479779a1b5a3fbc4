/*
 * Runs the device activation, SMS activation, registration and OFD status calls against the server
 * and stores what they return in the local Settings. Each public method follows the same path. It
 * checks connectivity with Network, and if the result is not network_is_available it returns a
 * ResponseBase carrying that result without sending anything. Otherwise it serializes a request
 * object with toString, sends it through Connector.execute to a URL from RequestHelper, and passes
 * the cast reply to ServiceBase.getResult. The activation methods hand their save overload to
 * getResult as a PostExecute, so it runs only on a success; the OFD status save runs before
 * classification.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.secure.ActivationRequest;
import ru.drarelor.merchant.business.domain.secure.ActivationResponse;
import ru.drarelor.merchant.business.domain.secure.InsuranceActivationRequest;
import ru.drarelor.merchant.business.domain.secure.OFDRegStatusRequest;
import ru.drarelor.merchant.business.domain.secure.OFDRegStatusResponse;
import ru.drarelor.merchant.business.domain.secure.RegistrationRequest;
import ru.drarelor.merchant.business.domain.secure.RegistrationResponse;
import ru.drarelor.merchant.business.domain.secure.SmsActivationRequest;
import ru.drarelor.merchant.business.domain.secure.SmsActivationResponse;
import ru.drarelor.merchant.utils.Settings;

public class SecureServices extends ServiceBase {

    /**
     * Private no-argument constructor, so outside callers must use the Context constructor and
     * every instance gets a context.
     */
    private SecureServices(){
        super();
    }

    /**
     * Stores the context in the inherited field. The network check, Connector, RequestHelper and
     * Settings all receive it.
     */
    public SecureServices(Context context){
        this.context = context;
    }

    /**
     * Activation variant that also sends the insurance broker's name, phone and email. Reply
     * handling is identical to the six-argument activate, so both end in save(ActivationResponse)
     * on success.
     */
    public ResponseBase activate(
                final Integer account,
                int activationCode,
                String imei,
                String deviceModel,
                String version,
                String deviceId,
                String insuranceBrokerFirstName,
                String insuranceBrokerMiddleName,
                String insuranceBrokerLastName,
                String insuranceBrokerPhone,
                String insuranceBrokerEmail){
        ActivationResponse response;
        ResponseBase responseBase;
        // Any value other than network_is_available short-circuits. The returned ResponseBase
        // carries that APIResult, no request is sent and nothing in Settings changes.
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            response = (ActivationResponse) Connector.execute(
                        context,
                        RequestHelper.ACTIVATE_URL(context),
                        new InsuranceActivationRequest(
                                account, activationCode, imei, deviceModel, version, deviceId,
                                insuranceBrokerFirstName, insuranceBrokerMiddleName, insuranceBrokerLastName,
                                insuranceBrokerPhone, insuranceBrokerEmail)
                                .toString(), ActivationResponse.class);

            // save is wrapped in a PostExecute rather than called directly because getResult
            // invokes it only on its success branch, before overwriting result with
            // APIResult.success. A null or failed reply leaves the stored settings untouched.
            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    save(response);
                }
            });
        }
        return responseBase;
    }

    /**
     * Plain activation without broker data. It uses the same URL and reply type as the insurance
     * variant and differs only in the request object built.
     */
    public ResponseBase activate(
            final Integer account,
            int activationCode,
            String imei,
            String deviceModel,
            String version,
            String deviceId){
        ActivationResponse response;
        ResponseBase responseBase;
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            response = (ActivationResponse) Connector.execute(
                    context,
                    RequestHelper.ACTIVATE_URL(context),
                    new ActivationRequest(account, activationCode, imei, deviceModel, version, deviceId)
                            .toString(), ActivationResponse.class);

            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    save(response);
                }
            });
        }
        return responseBase;
    }

    /**
     * Replaces the stored merchant profile with the data from an activation reply.
     */
    private void save(ActivationResponse response){
        Settings settings = new Settings(context);
        // clear wipes every key first, so values from an earlier activation that the new reply
        // omits (for example a null inn) do not survive. Hash, id and company are written
        // unconditionally; the remaining fields are written only when non-null.
        settings.clear();
        settings.setUp(Settings.Key.Hash, response.model.hash);
        // The id is stored as text, so an id of 42 is saved as "42".
        settings.setUp(Settings.Key.Id, response.model.id + "");
        settings.setUp(Settings.Key.Company, response.model.company);
        if(response.model.companyAddress != null)
            settings.setUp(Settings.Key.CompanyAddress, response.model.companyAddress);
        if(response.model.inn != null)
            settings.setUp(Settings.Key.INN, response.model.inn);
        if(response.model.phone != null)
            settings.setUp(Settings.Key.Phone, response.model.phone);
        if(response.model.merchantId != null)
            settings.setUp(Settings.Key.MerchantId, response.model.merchantId);
        if(response.model.tId != null)
            settings.setUp(Settings.Key.tId, response.model.tId);
        if(response.model.mId != null)
            settings.setUp(Settings.Key.mId, response.model.mId);

        // The OFD registration status starts from the configured default. getOFDRegStatus later
        // overwrites it with the server's value.
        settings.setUp(Settings.Key.OfdRegStatus, DefaultValue.getOFDRegStatus(context).intValue());

        // Both flags are reset to false. SettingsService.applicationFeatures later sets them from
        // the server's remote settings.
        settings.setUp(Settings.Key.DelayedSignatureEnabled, false);
        settings.setUp(Settings.Key.FiscalizationRequired, false);
    }

    /**
     * Requests SMS activation with a wallet number, leaving the payment-code slot of the request
     * null. On success only the typeFace argument is stored, even when it is null.
     */
    public ResponseBase activateBySms(
                String phone,
                String yaWalletNumber,
                String typeFace){
        SmsActivationResponse response;
        ResponseBase responseBase;
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            response = (SmsActivationResponse) Connector.execute(
                    context,
                    RequestHelper.SMS_ACTIVATE_URL(context),
                    new SmsActivationRequest(phone, yaWalletNumber, null)
                            .toString(), SmsActivationResponse.class);

            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    save(typeFace);
                }
            });
        }
        return responseBase;
    }

    /**
     * Company variant of SMS activation. It sends a payment code in the slot where activateBySms
     * sends the wallet number, and it uses a separate URL.
     */
    public ResponseBase activateCompBySms(
            String phone,
            String yaPaymentCode,
            String typeFace){
        SmsActivationResponse response;
        ResponseBase responseBase;
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            response = (SmsActivationResponse) Connector.execute(
                    context,
                    RequestHelper.SMS_ACTIVATE_COMP_URL(context),
                    new SmsActivationRequest(phone, null, yaPaymentCode)
                            .toString(), SmsActivationResponse.class);

            responseBase = getResult(response, new PostExecute() {
                @Override
                public void execute() {
                    // A null typeFace leaves the stored value as it was, unlike in activateBySms.
                    if(typeFace != null)
                        save(typeFace);
                }
            });
        }
        return responseBase;
    }

    /**
     * Writes only the TypeFace key. Unlike save(ActivationResponse), it does not clear the other
     * settings.
     */
    private void save(String typeFace){
        Settings settings = new Settings(context);
        settings.setUp(Settings.Key.TypeFace, typeFace);
    }

    /**
     * Registers an account. No PostExecute is passed, so neither success nor failure changes
     * anything stored locally.
     */
    public ResponseBase registration(
                    String email,
                    String phone,
                    String pass,
                    String source){
        RegistrationResponse response;
        ResponseBase responseBase;
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            response = (RegistrationResponse) Connector.execute(
                    context,
                    RequestHelper.REGISTRATION_URL(context),
                    new RegistrationRequest(email, phone, pass, source)
                            .toString(), RegistrationResponse.class);
            responseBase = getResult(response);
        }

        return responseBase;

    }

    /**
     * Queries the OFD registration state for the given merchant, device and hash.
     */
    public ResponseBase getOFDRegStatus(String merchantId, String device, String hash){
        OFDRegStatusResponse response;
        ResponseBase responseBase;
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            response = (OFDRegStatusResponse) Connector.execute(
                    context,
                    RequestHelper.OFD_REGISTRATION_STATUS_URL(context),
                    new OFDRegStatusRequest(merchantId, device, hash)
                            .toString(), OFDRegStatusResponse.class);
            // Called before and independently of getResult, so an ofd block in the reply is
            // persisted even if getResult then classifies the reply as an error.
            save(response);
            responseBase = getResult(response);
        }

        return responseBase;

    }

    private void save(OFDRegStatusResponse response){
        // Without an ofd block nothing is written, leaving the status from activation or from an
        // earlier query in place.
        if(response.ofd != null){
            Settings settings = new Settings(context);
            settings.setUp(Settings.Key.OfdRegStatus, response.ofd.status.getValue());
            settings.setUp(Settings.Key.OfdKkmId, response.ofd.cashRegisterId);
        }
    }


}
