/*
 * Talks to the payment server at each stage of a card, EMV, insurance or cash payment, and keeps
 * the device's local stores in step with the answers. Each public method builds a request object,
 * posts it through Connector to a URL from RequestHelper, and returns the reply after passing it
 * through the inherited getResult. When delayed signature is off, authorizations add a local
 * payment record; signing, EMV confirmation or a timeout cancellation remove it again. Signatures,
 * offline cash payments, refunds and fiscal data can be queued on the device and pushed later by
 * the upload methods, which delete each entry once it is sent.
 */
package ru.drarelor.merchant.business.services;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.ResultStatus;
import ru.drarelor.merchant.business.domain.TransactionResult;
import ru.drarelor.merchant.business.domain.bill.AppListRequest;
import ru.drarelor.merchant.business.domain.bill.AppListResponse;
import ru.drarelor.merchant.business.domain.bill.AuthEMVRequest;
import ru.drarelor.merchant.business.domain.bill.AuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.AuthRequest;
import ru.drarelor.merchant.business.domain.bill.AuthResponse;
import ru.drarelor.merchant.business.domain.bill.AuthTransaction;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVRequest;
import ru.drarelor.merchant.business.domain.bill.ConfirmAuthEMVResponse;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardRequest;
import ru.drarelor.merchant.business.domain.bill.ConfirmCardResponse;
import ru.drarelor.merchant.business.domain.bill.EmvInitRequest;
import ru.drarelor.merchant.business.domain.bill.EmvInitResponse;
import ru.drarelor.merchant.business.domain.bill.InsuranceAuthEmvRequest;
import ru.drarelor.merchant.business.domain.bill.InsuranceAuthRequest;
import ru.drarelor.merchant.business.domain.bill.InsuranceAuthResponse;
import ru.drarelor.merchant.business.domain.bill.MagneticAuthRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashRequest;
import ru.drarelor.merchant.business.domain.bill.PayCashResponse;
import ru.drarelor.merchant.business.domain.bill.PaymentBlockStatusRequest;
import ru.drarelor.merchant.business.domain.bill.PaymentBlockStatusResponse;
import ru.drarelor.merchant.business.domain.bill.ReceiptRequest;
import ru.drarelor.merchant.business.domain.bill.ReceiptResponse;
import ru.drarelor.merchant.business.domain.bill.SelectAppRequest;
import ru.drarelor.merchant.business.domain.bill.SelectAppResponse;
import ru.drarelor.merchant.business.domain.bill.SignRequest;
import ru.drarelor.merchant.business.domain.bill.SignResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundRequest;
import ru.drarelor.merchant.business.domain.bill.UploadCashRefundResponse;
import ru.drarelor.merchant.business.domain.bill.UploadPaymentResponse;
import ru.drarelor.merchant.business.domain.bill.UploadSignResponse;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.statistic.EmergencyPayment;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.providers.PaymentsProvider;
import ru.drarelor.merchant.utils.Cryptography;
import ru.drarelor.merchant.utils.GifEncoder;
import ru.drarelor.merchant.utils.IOUtil;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.NetworkConnectionReceiver;
import ru.drarelor.merchant.utils.bg.bgpayment.BgEmergencyPaymentTools;
import ru.drarelor.merchant.utils.bg.bgsign.BgSignTools;
import ru.drarelor.merchant.utils.ga.Analytics;
import ru.drarelor.merchant.view.components.box.Contact;
import ru.drarelor.merchant.view.components.notify.Notify;

public class BillService extends ServiceBase {
    /**
     * Keeps the Context that every method needs for network checks, settings, resources, providers
     * and Connector calls; the field itself is declared in ServiceBase.
     */
    public BillService(Context context) {
        super();
        this.context = context;
    }

    /**
     * Private, so outside code cannot create a service without a Context.
     */
    private BillService(){};

    /**
     * Confirms a card read; api3used picks the URL variant from RequestHelper, and the request is
     * sent as its string form.
     */
    public ResponseBase confirmCard(String deviceId, String hash, String track, int readerType, String reader, String aesKeyVersion, boolean api3used) {
        // Most methods open with this check: any status other than network_is_available is
        // returned at once as a bare ResponseBase, so no request is sent and no local record is
        // touched.
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        ConfirmCardResponse response = (ConfirmCardResponse) Connector.execute(context, RequestHelper.PAYMENT_CONFIRM_AUTH_URL(context, api3used),
                new ConfirmCardRequest(deviceId, hash, track, readerType, reader, aesKeyVersion).toString(), ConfirmCardResponse.class);

        return getResult(response);
    }

    /**
     * Authorizes a track-based card payment and, on success, may record it locally so a later
     * signature or confirmation step can clear it.
     */
    public ResponseBase auth(String deviceId, String hash, String track, double amount, String description, Double lat, Double lon, int readerType, Integer valueAddedTaxRate) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        // A null VAT rate falls back to the rate stored in Settings; the resolved value is both
        // sent to the server and stored with the local record.
        if(valueAddedTaxRate == null)
            valueAddedTaxRate = (new Settings(context)).getValueAddedTaxRate();

        ResponseBase authResult = Connector.execute(context, RequestHelper.PAYMENT_AUTH_URL(context),
                new AuthRequest(deviceId, hash, track, amount, description, lat, lon, readerType, valueAddedTaxRate).toString(), AuthResponse.class);

        // Only a returned AuthResponse with SUCCESS status leads to a local record; any other
        // returned type falls straight through to getResult.
        if (authResult instanceof AuthResponse) {
            if (ResultStatus.SUCCESS.equals(authResult.status)) {
                AuthResponse authResponse = (AuthResponse) authResult;
                // With delayed signature on, nothing is written here; the signature is instead
                // queued by sign and uploaded later by uploadSign.
                if(!(new Settings(context)).isDelayedSignatureEnabled()) {
                    // The record is keyed by the server's auth id and auth code; the insert result
                    // is only logged, so a failed insert does not change the value returned.
                    boolean resultInsertPayment = PaymentsProvider.getInstance(context).insert(authResponse.auth.id, authResponse.auth.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                    Logger.log("insert payment " + authResponse.auth.id + " : " + resultInsertPayment);
                }
            }
        }

        return getResult(authResult);
    }

    /**
     * Overload built on MagneticAuthRequest that also sends the reader and its key version, using
     * the same URL and response class as the other auth.
     */
    public ResponseBase auth(String deviceId,
                             String hash, String track,
                             double amount, String description,
                             String aesMsKeyVersion, String reader,
                             Double lat, Double lon,
                             int readerType, Integer valueAddedTaxRate) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        if(valueAddedTaxRate == null)
            valueAddedTaxRate = (new Settings(context)).getValueAddedTaxRate();

        ResponseBase authResult = Connector.execute(context, RequestHelper.PAYMENT_AUTH_URL(context),
                new MagneticAuthRequest(deviceId, hash, track, amount, description, lat, lon, readerType, aesMsKeyVersion, reader, valueAddedTaxRate).toString(), AuthResponse.class);
        if (authResult instanceof AuthResponse) {
            if (ResultStatus.SUCCESS.equals(authResult.status)) {
                AuthResponse authResponse = (AuthResponse) authResult;
                // Unlike the other overload, a successful reply without an auth block is tolerated
                // here and simply skips the local insert.
                if (authResponse.auth != null)
                    if(!(new Settings(context)).isDelayedSignatureEnabled()) {
                        boolean resultInsertPayment = PaymentsProvider.getInstance(context).insert(authResponse.auth.id, authResponse.auth.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                        Logger.log("insert payment " + authResponse.auth.id + " : " + resultInsertPayment);
                    }
            }
        }

        return getResult(authResult);
    }

    /**
     * Authorizes from EMV data; the reply class is AuthEMVResponse, whose authEmv block carries
     * the id and auth code that get stored.
     */
    public ResponseBase authEmvData(String deviceId, String hash, String emvData, String reader,
                                    String aesKeyVersion, String rsaKeyVersion,
                                    double amount, String description, Double lat, Double lon,
                                    int readerType, Integer valueAddedTaxRate, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        if(valueAddedTaxRate == null)
            valueAddedTaxRate = (new Settings(context)).getValueAddedTaxRate();

        ResponseBase authResult = Connector.execute(context, RequestHelper.PAYMENT_AUTH_EMV_DATA_URL(context, api3used),
                new AuthEMVRequest(deviceId, hash, emvData, reader, aesKeyVersion, rsaKeyVersion, amount, description, lat, lon, readerType, valueAddedTaxRate).toString(), AuthEMVResponse.class);
        // The reply is normalized before the checks, so the status and result code tested below
        // are the ones getResult produced; it passes through getResult again on return.
        authResult = getResult(authResult);

        if (ResultStatus.SUCCESS.equals(authResult.status)) {
            // Recording requires both SUCCESS status and a result code equal to APIResult.success.
            if (authResult.result.code == APIResult.success.code) {
                AuthEMVResponse authEMVResponse = (AuthEMVResponse) authResult;
                if(!(new Settings(context)).isDelayedSignatureEnabled()) {
                    boolean resultInsertPayment = PaymentsProvider.getInstance(context).insert(authEMVResponse.authEmv.id, authEMVResponse.authEmv.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                    Logger.log("insert payment " + authEMVResponse.authEmv.id + " : " + resultInsertPayment);
                }
            }
        }

        return getResult(authResult);
    }

    /**
     * Convenience overload that passes a null APDU transaction result.
     */
    public ResponseBase confirmAuthEmv(String deviceId, String hash, String emvData, String paymentId, String reader, String aesKeyVersion, String rsaKeyVersion, int readerType, boolean api3used) {
        return confirmAuthEmv(deviceId, hash, emvData, paymentId, reader, aesKeyVersion, rsaKeyVersion, readerType, null, api3used);
    }

    /**
     * Sends the final EMV confirmation and decides whether the local payment record for paymentId
     * is kept.
     */
    public ResponseBase confirmAuthEmv(String deviceId, String hash, String emvData, String paymentId, String reader, String aesKeyVersion, String rsaKeyVersion, int readerType, TransactionResult apduTransactionResult, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        ResponseBase confirmAuthEMVResponse = Connector.execute(context, RequestHelper.PAYMENT_CONFIRM_AUTH_EMV_URL(context, api3used),
                new ConfirmAuthEMVRequest(deviceId, hash, paymentId, emvData, reader, aesKeyVersion, rsaKeyVersion, readerType, apduTransactionResult).toString(), ConfirmAuthEMVResponse.class);

        // Deletion is the default: the record is kept only when the reply is a
        // ConfirmAuthEMVResponse with SUCCESS status whose authEmv differs from
        // AuthTransaction.receipt. Any other reply type, a failed status or the receipt value
        // removes it.
        boolean deletePayment = true;
        if(confirmAuthEMVResponse instanceof ConfirmAuthEMVResponse) {
            if(((ConfirmAuthEMVResponse) confirmAuthEMVResponse).authEmv != AuthTransaction.receipt && ResultStatus.SUCCESS.equals(confirmAuthEMVResponse.status))
                deletePayment = false;
        }
        if(deletePayment) {
            boolean resultDeletePayment = PaymentsProvider.getInstance(context).delete(paymentId);
            Logger.log("delete payment " + deviceId + " : " + resultDeletePayment);
        }

        return getResult(confirmAuthEMVResponse);
    }

    /**
     * Insurance payment by card track; it sends the insured person's details, the policy dates and
     * two optional images in the map form of the request.
     */
    public ResponseBase insuranceAuth(String deviceId, String hash, String track, String reader, String aesMsKeyVersion, double amount, String desc, Double lat, Double lon,
                                      String insuredName, String insuranceProduct, String insuranceContractNumber, long insurancePolisIssuing, long insurancePolisExpire, double insuredPremium, Integer installment,
                                      Bitmap insuredQrCode, Bitmap insuredPassportScan,
                                      int readerType) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        // Each optional bitmap is encoded as JPEG at quality 100 into a byte array; a null bitmap
        // leaves its field null.
        byte[] insuredQrCodeBytes = null;
        if (insuredQrCode != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            insuredQrCode.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            insuredQrCodeBytes = stream.toByteArray();
        }
        byte[] insuredPassportScanBytes = null;
        if (insuredPassportScan != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            insuredPassportScan.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            insuredPassportScanBytes = stream.toByteArray();
        }
        // The VAT rate always comes from Settings here, because this overload takes no rate
        // argument.
        Integer valueAddedTaxRate = (new Settings(context)).getValueAddedTaxRate();
        // A null installment selects the plain insurance URL; any value, including zero, selects
        // the installment URL.
        String url = installment == null? RequestHelper.INSURANCE_PAYMENT_AUTH_URL(context): RequestHelper.INSURANCE_INSTALLMENT_PAYMENT_AUTH_URL(context);
        // Policy issue and expiry arrive as epoch milliseconds and are wrapped in Date objects;
        // the request goes as getMap() rather than as a string.
        ResponseBase authResult = Connector.execute(context,
                url,
                (new InsuranceAuthRequest(deviceId, hash, track, reader, aesMsKeyVersion,
                        amount, desc, lat, lon,
                        readerType, insuredName, insuranceProduct, insuranceContractNumber, new Date(insurancePolisIssuing), new Date(insurancePolisExpire), insuredPremium, installment, insuredQrCodeBytes, insuredPassportScanBytes, valueAddedTaxRate)).getMap(),
                InsuranceAuthResponse.class);
        if (authResult instanceof InsuranceAuthResponse) {
            if (ResultStatus.SUCCESS.equals(authResult.status)) {
                InsuranceAuthResponse authResponse = (InsuranceAuthResponse) authResult;
                if(!(new Settings(context)).isDelayedSignatureEnabled()) {
                    boolean resultInsertPayment = PaymentsProvider.getInstance(context).insert(authResponse.auth.id, authResponse.auth.authCode, amount, desc, lat, lon, valueAddedTaxRate, readerType);
                    Logger.log("insert payment " + authResponse.auth.id + " : " + resultInsertPayment);
                }
            }
        }
        return getResult(authResult);
    }

    /**
     * EMV-data insurance variant; its reply is parsed as AuthEMVResponse, so the stored id and
     * code come from authEmv.
     */
    public ResponseBase insuranceAuth(String deviceId,
                                      String hash, String emvData, String reader,
                                      String aesKeyVersion, String rsaKeyVersion,
                                      double amount, String description,
                                      Double lat, Double lon,
                                      String insuredName, String insuranceProduct, String insuranceContractNumber, long insurancePolisIssuing, long insurancePolisExpire, double insuredPremium, Integer installment,
                                      Bitmap insuredQrCode, Bitmap insuredPassportScan,
                                      Integer valueAddedTaxRate,
                                      int readerType, boolean installmentBoolean) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        byte[] insuredQrCodeBytes = null;
        if (insuredQrCode != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            insuredQrCode.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            insuredQrCodeBytes = stream.toByteArray();
        }
        byte[] insuredPassportScanBytes = null;
        if (insuredPassportScan != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            insuredPassportScan.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            insuredPassportScanBytes = stream.toByteArray();
        }
        // The URL is chosen by installmentBoolean, independently of the installment value, which
        // is still sent in the request.
        String url = installmentBoolean ? RequestHelper.PAYMENT_AUTH_EMV_DATA_INSURANCE_INSTALLMENT_URL(context): RequestHelper.PAYMENT_AUTH_EMV_DATA_INSURANCE_URL(context);
        // valueAddedTaxRate is used as given, without the Settings fallback the other auth methods
        // apply, and the same value goes into the local record.
        ResponseBase authResult = Connector.execute(context,
                url,
                (new InsuranceAuthEmvRequest(deviceId, hash, emvData, reader, aesKeyVersion, rsaKeyVersion,
                        amount, description, lat, lon,
                        readerType, insuredName, insuranceProduct, insuranceContractNumber, new Date(insurancePolisIssuing), new Date(insurancePolisExpire), insuredPremium, installment, insuredQrCodeBytes, insuredPassportScanBytes, valueAddedTaxRate)).getMap(),
                AuthEMVResponse.class);

        if (authResult instanceof AuthEMVResponse) {
            if (ResultStatus.SUCCESS.equals(authResult.status)) {
                AuthEMVResponse authResponse = (AuthEMVResponse) authResult;
                if(!(new Settings(context)).isDelayedSignatureEnabled()) {
                    boolean resultInsertPayment = PaymentsProvider.getInstance(context).insert(authResponse.authEmv.id, authResponse.authEmv.authCode, amount, description, lat, lon, valueAddedTaxRate, readerType);
                    Logger.log("insert payment " + authResponse.authEmv.id + " : " + resultInsertPayment);
                }
            }
        }
        return getResult(authResult);
    }

    /**
     * Shrinks a signature bitmap and encodes it as GIF bytes for upload or queuing.
     */
    private byte[] prepareBmp(Bitmap signBitmap) {
        int h = signBitmap.getHeight();
        int w = signBitmap.getWidth();

        // Widths above 960 are first scaled down to 960, keeping the aspect ratio, and then both
        // sides are halved. Example: 1920 by 1080 gives k = 2.0, then 960 by 540, then 480 by 270.
        // An 800 by 600 image skips the first step and becomes 400 by 300.
        int MAX_POINT = 960;
        if (w > MAX_POINT) {
            double k = (double) w / MAX_POINT;
            // Compound division on int truncates the double quotient, so heights can round down;
            // e.g. 1000 by 333 gives k about 1.0417 and a height of 319.
            w /= k;
            h /= k;
        }
        // The final width is at most 480; passing false for filter means no bilinear filtering
        // when sampling.
        signBitmap = Bitmap.createScaledBitmap(signBitmap, w / 2, h / 2, false);

        Logger.log("createScaledBitmap");
        return GifEncoder.convertBmpToGif(signBitmap);
    }


    /**
     * Sends or queues a customer signature for paymentId, depending on the delayed-signature
     * setting.
     */
    public ResponseBase sign(String paymentId, String deviceId, String authCode, Bitmap signBitmap, Contact[] receiptContacts, String hash, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        // Without a network the call fails only when delayed signature is off, after the base
        // class sleep; with it on, the signature is still queued on the device.
        if (!APIResult.network_is_available.equals(isNetworkAvailable) && !(new Settings(context)).isDelayedSignatureEnabled()) {
            sleep();
            return new ResponseBase().Result(isNetworkAvailable);
        }

        byte[] bmp = prepareBmp(signBitmap);

        if((new Settings(context)).isDelayedSignatureEnabled()) {
            // save and send in background
            //*** create hash ***//
            byte[] deviceHashArr = hash.getBytes();
            byte[] authCodeArr = authCode.getBytes();
            byte[] fullArr = new byte[deviceHashArr.length + authCodeArr.length + bmp.length];

            // The hash covers the device hash string, then the auth code, then the GIF bytes, in
            // that order, each string taken with getBytes in the platform default charset. For
            // lengths 32, 6 and 500 the array holds 538 bytes, with the auth code at offset 32 and
            // the image at offset 38; changing the order changes the hash.
            System.arraycopy(deviceHashArr, 0, fullArr, 0, deviceHashArr.length);
            System.arraycopy(authCodeArr, 0, fullArr, deviceHashArr.length, authCodeArr.length);
            System.arraycopy(bmp, 0, fullArr, deviceHashArr.length + authCodeArr.length, bmp.length);

            String historyHash = Cryptography.getHash(fullArr);

            // BgSignTools writes the queued request to a file; on success ServiceTools is asked to
            // start the NetworkConnectionReceiver sign-send action, and the caller gets
            // success_put_to_queue at once.
            File savedSign = BgSignTools.saveFile(context, new SignRequest(paymentId, deviceId, authCode, bmp, historyHash), deviceId);
            if(savedSign != null) {
                ServiceTools.startStopService(context, true, NetworkConnectionReceiver.ACTION_START_SIGN_SEND(context), NetworkConnectionReceiver.class);
                return new SignResponse().Result(APIResult.success_put_to_queue);
            } else {
                // If the file cannot be written, a cannot_save_sign message is shown and the
                // signature is sent directly instead, which still fails if there is no network.
                Notify.showLong(context, context.getString(R.string.cannot_save_sign));
                return sendSign(paymentId, deviceId, authCode, bmp, receiptContacts, hash, signBitmap, api3used);
            }

        } else {
            // just send request to server
            return sendSign(paymentId, deviceId, authCode, bmp, receiptContacts, hash, signBitmap, api3used);
        }
    }

    /**
     * Pushes every queued signature file. A file that is sent successfully, or rejected with
     * server_error, is deleted; any other failure keeps it for the next call.
     */
    public ResponseBase uploadSign() {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        // Starts as an empty response, so a run with no files, or with no failures, returns a
        // fresh UploadSignResponse.
        ResponseBase result = new UploadSignResponse();

        String deviceId = new Settings(context).getDeviceId();
        ArrayList<File> allFiles = BgSignTools.getFiles(context);

        Logger.log("allFiles.count = " + allFiles.size());
        for(File file: allFiles) {
            String id = file.getName();
            // The file name serves as the id for looking up the stored request; a null lookup
            // means the file cannot be used, so it is deleted, and any exception from delete is
            // only logged.
            SignRequest requestFromFile = (SignRequest) BgSignTools.getRequest(deviceId, id, SignRequest.class);
            if(requestFromFile == null) {
                Logger.log("FIle with signature " + file.getName() + " corrupted, will be deleted");
                try {
                    file.delete();
                } catch (Exception e) {
                    Logger.log(e);
                }
                continue;
            }
            byte[] bytes = null;
            try {
                // The file's full contents become the image bytes of the rebuilt request; a read
                // error skips the file and leaves it in place.
                bytes = IOUtil.readFile(file.getPath());
            } catch(Exception e) {
                Logger.log("Cannot read file: " + e.getMessage());
                continue;
            }

            if(bytes != null) {
                // Payment, auth code and hash come from the stored request, while deviceId is the
                // one currently in Settings.
                SignRequest sr = new SignRequest(requestFromFile.Payment, deviceId, requestFromFile.AuthCode, bytes, requestFromFile.hash);
                ResponseBase response = Connector.execute(context, RequestHelper.PAYMENT_UPLOAD_SIGN_URL(context), sr.getMap(), UploadSignResponse.class);

                response = getResult(response);
                if(APIResult.success.code == response.result.code) {
                    deleteFile(file);
                } else {
                    // The analytics event records the file name, the request and the server result
                    // text for each failed upload.
                    Analytics.getInstance(context).send("UPLOAD_SIGNATURE", "Error: [" + file.getName() + "]. Request: " + sr.toString() + ". Response: " + response.result.toString());
                    if(APIResult.server_error.code == response.result.code) {
                        // server errors are not retried
                        deleteFile(file);
                    }
                    ((UploadSignResponse) response).errorSendCount = ((UploadSignResponse) result).errorSendCount + 1;
                    // Each failure carries the previous failure count plus one and then becomes
                    // the result, so the last failed reply holds the total. For example, three
                    // files where the first and third fail return the third reply with
                    // errorSendCount 2.
                    result = response;
                }
            } else {
                Logger.log("bytes is null");
            }
        }

        Logger.log("upload done");
        return getResult(result);
    }

    /**
     * Logs whether File.delete reported success; a failed delete leaves the file to be picked up
     * again by the next uploadSign run.
     */
    private void deleteFile(File file) {
        boolean deleteResult = file.delete();
        if(!deleteResult) {
            Logger.log("Error delete file " + file.getName());
        } else {
            Logger.log("File " + file.getName() + " deleted");
        }
    }

    /**
     * Posts the signature right away; on success it deletes the local payment record and then
     * sends receipts to any contacts.
     */
    private ResponseBase sendSign(String paymentId, String deviceId, String authCode, byte[] bmp, Contact[] receiptContacts, String hash, Bitmap signBitmap, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable)) {
            sleep();
            return new ResponseBase().Result(isNetworkAvailable);
        }

        ResponseBase signResponse = Connector.execute(context, RequestHelper.PAYMENT_SIGN_URL(context, api3used),
                new SignRequest(paymentId, deviceId, authCode, bmp).getMap(), SignResponse.class);
        signResponse = getResult(signResponse);
        if(signResponse.result.code == APIResult.success.code) {
            boolean resultDeletePayment = PaymentsProvider.getInstance(context).delete(paymentId);
            Logger.log("delete payment " + paymentId + " : " + resultDeletePayment);
            // receipt is called only for a non-empty contact array. isSentReceipt is set when at
            // least one contact was accepted; otherwise the receipt status is logged, and the
            // signature result is returned unchanged either way.
            if (receiptContacts != null && receiptContacts.length > 0) {
                ResponseBase receiptResponse = receipt(paymentId, deviceId, hash, receiptContacts);
                if (receiptResponse instanceof ReceiptResponse
                        && ((ReceiptResponse) receiptResponse).sendQueryCount > 0) {
                    ((SignResponse) signResponse).isSentReceipt = true;
                } else {
                    Logger.log("Error sent receipt: " + receiptResponse.status);
                }
            }
        } else if(context.getString(APIResult.sign_timeout_payment_canceled.textId).equals(signResponse.result.getText())) {
            // A reply whose result text equals the localized sign_timeout_payment_canceled string
            // also clears the local record; the match is made on text, not on a result code.
            boolean resultDeletePayment = PaymentsProvider.getInstance(context).delete(paymentId);
            Logger.log("delete payment " + paymentId + " : " + resultDeletePayment);
        }

        return getResult(signResponse);
    }

    /**
     * Asks the server to send one receipt for paymentId to a single contact, given by type and
     * address.
     */
    public ResponseBase receipt(String paymentId, String deviceId, String hash, String contactType, String contactTo) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        ReceiptResponse response = (ReceiptResponse) Connector.execute(context, RequestHelper.PAYMENT_RECEIPT_URL(context),
                new ReceiptRequest(paymentId, deviceId, hash, contactType, contactTo).toString(), ReceiptResponse.class);

        return getResult(response);
    }

    /**
     * Sends the receipt to each non-null contact in turn, counting accepted requests in
     * sendQueryCount.
     */
    public ResponseBase receipt(String paymentId, String deviceId, String hash, Contact[] receiptContacts) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        ReceiptResponse receiptResponse = new ReceiptResponse();
        for (Contact contact : receiptContacts) {
            if(contact != null) {
                ResponseBase contactResponse = receipt(paymentId, deviceId, hash, contact.type.toString(), contact.address);
                contactResponse = getResult(contactResponse);
                // A failure stores its error, so after the loop the error is that of the last
                // failing contact. Example: with three contacts where only the second succeeds,
                // the count is 1 and the error is then cleared.
                if(APIResult.success.code == contactResponse.result.code)
                    receiptResponse.sendQueryCount++;
                else
                    receiptResponse.error = contactResponse.error;
            }
        }

        // if sent successful at least to one receipt - do it successful
        if(receiptResponse.sendQueryCount > 0)
            receiptResponse.error = null; // clear error

        return getResult(receiptResponse);
    }


    /**
     * Starts an EMV transaction, sending the current device time and a transaction number kept in
     * Settings.
     */
    public ResponseBase emvInit(String deviceId, String hash, double amount, String description, String reader, String aesKeyVersion, String rsaKeyVersion, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        Calendar c = Calendar.getInstance();
        int transactionNumber = (new Settings(context)).getTransactionNumberInt();

        EmvInitResponse apduCommandResponse = (EmvInitResponse) Connector.execute(context, RequestHelper.EMV_INIT_URL(context, api3used),
                new EmvInitRequest(deviceId, hash, amount, description, transactionNumber, c.getTime(), reader, aesKeyVersion, rsaKeyVersion).toString(), EmvInitResponse.class);

        // The stored number advances only when the reply carries a command. For example, a stored
        // 41 is sent as 41 and becomes 42; a reply with a null command leaves 41 to be sent again
        // on the next call.
        if(apduCommandResponse.command != null)
            (new Settings(context)).setUp(Settings.Key.transactionNumber, transactionNumber + 1);

        return getResult(apduCommandResponse);
    }

    public ResponseBase appList(String deviceId, String hash, String appListCommand, String reader, String aesKeyVersion, String rsaKeyVersion, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        AppListResponse apduCommandResponse = (AppListResponse) Connector.execute(context, RequestHelper.APP_LIST_URL(context, api3used),
                new AppListRequest(deviceId, hash, appListCommand, reader, aesKeyVersion, rsaKeyVersion).toString(), AppListResponse.class);
        // The command that was sent is copied onto the reply before it is normalized and returned.
        apduCommandResponse.command = appListCommand;

        return getResult(apduCommandResponse);
    }

    /**
     * Sends the index of the application chosen from the list returned by appList.
     */
    public ResponseBase selectApp(String deviceId, String hash, int selectedIndex, String reader, String aesKeyVersion, String rsaKeyVersion, boolean api3used) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        SelectAppResponse apduCommandResponse = (SelectAppResponse) Connector.execute(context, RequestHelper.SELECT_APP_URL(context, api3used),
                new SelectAppRequest(deviceId, hash, selectedIndex, reader, aesKeyVersion, rsaKeyVersion).toString(), SelectAppResponse.class);

        return getResult(apduCommandResponse);
    }

    /**
     * Records a cash payment online, or stores it offline in emergency mode when the network is
     * down or isEmergencyMode reports it.
     */
    public ResponseBase cashPayment(String deviceId, String hash, double amount, double deposit, String description, Double lat, Double lon, Integer valueAddedTaxRate, boolean api3used) {
        APIResult networkStatus = Network.isNetworkAvailable(this.context);
        Logger.log("isNetworkAvailable " + networkStatus);

        AppMode appMode = new Settings(context).getAppMode();
        Logger.log("mode " + appMode);

        PayCashResponse response = null;
        // With no network and emergency_payment_available false, the network status is returned.
        // Otherwise a PayCashResponse preset with that status replaces the server call.
        if (!APIResult.network_is_available.equals(networkStatus)) {
            if(!context.getResources().getBoolean(R.bool.emergency_payment_available)) {
                return new ResponseBase().Result(networkStatus);
            }
            else {
                response = new PayCashResponse();
                response.Result(networkStatus);
            }
        }

        if(valueAddedTaxRate == null)
            valueAddedTaxRate = (new Settings(context)).getValueAddedTaxRate();

        // The device time is taken once, and the request is built before any send, so the same
        // object can be stored offline with that time.
        Date deviceDateTime = new Date();
        PayCashRequest payCashRequest = new PayCashRequest(deviceId, hash,
                                amount, deposit, description,
                                deviceDateTime, lat, lon,
                                valueAddedTaxRate);

        if(response == null) {
            response = (PayCashResponse) Connector.execute(context, RequestHelper.PAYMENT_CASH_URL(context, api3used),
                    payCashRequest.toString(), PayCashResponse.class);
        }

        ResponseBase resultData = getResult(response);

        // isEmergencyMode, from the base class, decides using the normalized result. In that
        // branch the request is stored by EmergencyPaymentProvider, the value its insert returns
        // becomes offlineNumber as text, the app mode switches to emergency, and background
        // sending starts.
        if (isEmergencyMode(resultData)) {
            // save to db, start background sending
            sleep();
            response = new PayCashResponse();
            response.offlineNumber = String.valueOf(EmergencyPaymentProvider.getInstance(context).insert(payCashRequest, ReceiptType.cash));
            response.deviceDateTime = payCashRequest.deviceDateTime;
            new Settings(context).setAppMode(AppMode.emergency);
            BgEmergencyPaymentTools.start(context);
            resultData = getResult(response);
        } else {
            // The non-emergency path passes the already normalized result through getResult a
            // second time.
            resultData = getResult(resultData);
        }

        return resultData;
    }

    /**
     * Sends stored fiscal records through ReportService one at a time, deleting each that comes
     * back with SUCCESS; there is no network check here, so failed sends leave their records in
     * place.
     */
    public ResponseBase uploadFiscalData(String deviceId, String hash) {
        ArrayList<FiscalData> fiscalDatas = FiscalDataProvider.getInstance(context).load();

        // try send
        for(FiscalData fiscalData: fiscalDatas) {
            ResponseBase response = new ReportService(context).putReceipt(deviceId, hash, fiscalData);
            response = getResult(response);
            if(ResultStatus.SUCCESS.equals(response.status)) {
                FiscalDataProvider.getInstance(context).delete(fiscalData.id);
            }
        }

        // check
        int count = FiscalDataProvider.getInstance(context).load().size();
        // Success means the store is empty after reloading. For example, five stored records with
        // three sent leave two, which gives unknown_error.
        return getResult((count > 0)? new ResponseBase().Result(APIResult.unknown_error) : new ResponseBase().Result(APIResult.success));
    }

    /**
     * Runs both uploads in order, payments then refunds, whatever the first one returns, and puts
     * both results into one UploadPaymentResponse.
     */
    public ResponseBase uploadPayments() {
        UploadPaymentResponse response = new UploadPaymentResponse();

        response.cashPaymentsResponse = getResult(uploadCashPayments());
        response.cashRefundsResponse = getResult(uploadCashRefunds());

        return getResult(response);
    }

    /**
     * Uploads cash payments recorded offline, with one request per stored record.
     */
    public ResponseBase uploadCashPayments() {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        UploadCashPaymentResponse result = new UploadCashPaymentResponse();

        String deviceId = new Settings(context).getDeviceId();
        ArrayList<EmergencyPayment> emergencyPayments = EmergencyPaymentProvider.getInstance(context).loadPaymentList();
        Logger.log("uploadCashPayments: need to send " + emergencyPayments.size() + " elements");
        // errorSendCount starts at the number of records and drops by one for each deleted record;
        // four records with three deleted leave 1.
        result.errorSendCount = emergencyPayments.size();

        for(EmergencyPayment emergencyPayment: emergencyPayments) {
            UploadCashPaymentRequest request = new UploadCashPaymentRequest(   deviceId, emergencyPayment.amount,
                                                    emergencyPayment.description, emergencyPayment.lat,
                                                    emergencyPayment.lon, emergencyPayment.valueAddedTaxRate,
                                                    emergencyPayment.deviceDateTime, emergencyPayment.ecrDateTime,
                                                    emergencyPayment.ecrSerial, emergencyPayment.receiptNum,
                                                    emergencyPayment.receiptDocNum, emergencyPayment.offlineNum,
                                                    emergencyPayment.data, emergencyPayment.hash);
            UploadCashPaymentResponse uploadCashPaymentResponse = (UploadCashPaymentResponse) Connector.execute(context, RequestHelper.PAYMENT_UPLOAD_CASH_URL(context),
                    request.toString(), UploadCashPaymentResponse.class);

            ResponseBase response = getResult(uploadCashPaymentResponse);

            // A record is deleted when the reply succeeded or when ignoreError returns false for
            // it; records whose error ignoreError accepts stay stored for a later run.
            if(ResultStatus.SUCCESS.equals(response.status) || !ignoreError(response)) {
                int deleteResult = EmergencyPaymentProvider.getInstance(context).deletePayment(emergencyPayment.id);
                Logger.log("EmergencyPayment deleted " + deleteResult + " payment(s) with id " + emergencyPayment.id);
                result.errorSendCount--;
                // When the reply is an UploadCashPaymentResponse, the fiscal data saved under the
                // record's device time is updated with the server's auth id.
                if(response instanceof UploadCashPaymentResponse)
                    FiscalDataProvider.getInstance(context).update(emergencyPayment.deviceDateTime, ((UploadCashPaymentResponse) response).auth.id);
            }
        }

        return getResult(result);
    }

    /**
     * Same flow as uploadCashPayments, for records loaded with loadRefundList; each refund sends
     * its original payment id as an int and a reason in place of a description.
     */
    public ResponseBase uploadCashRefunds() {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        UploadCashRefundResponse result = new UploadCashRefundResponse();

        String deviceId = new Settings(context).getDeviceId();
        ArrayList<EmergencyPayment> emergencyRefunds = EmergencyPaymentProvider.getInstance(context).loadRefundList();
        Logger.log("uploadCashRefunds: need to send " + emergencyRefunds.size() + " elements");
        result.errorSendCount = emergencyRefunds.size();
        for(EmergencyPayment emergencyRefund: emergencyRefunds) {
            UploadCashRefundRequest request = new UploadCashRefundRequest( deviceId, emergencyRefund.paymentId.intValue(),
                    emergencyRefund.amount, emergencyRefund.reason, emergencyRefund.deviceDateTime,
                    emergencyRefund.ecrDateTime, emergencyRefund.ecrSerial,
                    emergencyRefund.receiptNum, emergencyRefund.receiptDocNum, emergencyRefund.offlineNum,
                    emergencyRefund.data, emergencyRefund.hash);
            ResponseBase uploadCashRefundResponse = Connector.execute(context, RequestHelper.PAYMENT_UPLOAD_CASH_REFUND_URL(context),
                    request.toString(), UploadCashRefundResponse.class);

            ResponseBase response = getResult(uploadCashRefundResponse);

            // Uses the same keep-or-delete rule and counter as for payments, then links fiscal
            // data to the refund's auth id.
            if(ResultStatus.SUCCESS.equals(response.status) || !ignoreError(response)) {
                int deleteResult = EmergencyPaymentProvider.getInstance(context).deletePayment(emergencyRefund.id);
                Logger.log("EmergencyPayment deleted " + deleteResult + " refund(s) with id " + emergencyRefund.id);
                result.errorSendCount--;
                if(response instanceof UploadCashRefundResponse)
                    FiscalDataProvider.getInstance(context).update(emergencyRefund.deviceDateTime, ((UploadCashRefundResponse) response).auth.id);
            }
        }

        return getResult(result);
    }

    /**
     * Asks the server for the payment block status of the given merchant and device.
     */
    public ResponseBase getPaymentBlockStatus(String merchant, String deviceId, String hash) {
        APIResult isNetworkAvailable = Network.isNetworkAvailable(this.context);
        if (!APIResult.network_is_available.equals(isNetworkAvailable))
            return new ResponseBase().Result(isNetworkAvailable);

        PaymentBlockStatusResponse response = (PaymentBlockStatusResponse) Connector.execute(context, RequestHelper.PAYMENT_BLOCK_STATUS_URL(context),
                new PaymentBlockStatusRequest(merchant, deviceId, hash).toString(), PaymentBlockStatusResponse.class);

        return getResult(response);
    }
}
