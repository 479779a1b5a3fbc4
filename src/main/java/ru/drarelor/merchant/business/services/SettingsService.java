/*
 * Builds the entry list for the settings screen and fetches server-side feature flags and
 * insurance products. load works only from local state: the package name, the stored Settings, the
 * reader type, the OFD registration status and the emergency and fiscal data providers each decide
 * whether an entry is added, and it returns a success SettingResponse without any network call.
 * applicationFeatures and insuranceProducts follow the ServiceBase pattern. They check
 * connectivity, send a SettingRequest built from the stored merchant and device ids, and normalize
 * the reply with getResult. applicationFeatures also stores two remote flags in Settings.
 */
package ru.drarelor.merchant.business.services;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.DefaultValue;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.Connector;
import ru.drarelor.merchant.business.connector.JsonConnector;
import ru.drarelor.merchant.business.domain.RequestHelper;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.business.domain.settings.InsuranceProductsResponse;
import ru.drarelor.merchant.business.domain.settings.RemoteSettings;
import ru.drarelor.merchant.business.domain.settings.Setting;
import ru.drarelor.merchant.business.domain.settings.SettingRequest;
import ru.drarelor.merchant.business.domain.settings.SettingResponse;
import ru.drarelor.merchant.business.domain.settings.SettingType;
import ru.drarelor.merchant.providers.EmergencyPaymentProvider;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.WordMatcher;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.view.TypeFace;

public class SettingsService extends ServiceBase {


    /**
     * Private no-argument constructor, so callers must use the Context constructor.
     */
    private SettingsService(){
        super();
    }

    public SettingsService(Context context){
        this.context = context;
    }

    /**
     * The Activity parameter shadows the inherited context field, so everything in load uses the
     * caller's Activity. Entries are appended in the order of the checks below, so the order of
     * these blocks fixes the order of the list.
     */
    public ResponseBase load(Activity context) {
        Settings settings = new Settings(context);
        List<Setting> items = new ArrayList<>();
        SettingResponse result;

        // The PIN and reactivation entries are always present and always unchecked.
        items.add(createItem(context.getString(R.string.code_pin), false, SettingType.pin));
        items.add(createItem(context.getString(R.string.reactivation), false, SettingType.activation));

        String packageName = context.getPackageName();
        // && binds tighter than ||, so the entry is added when the package is none of the three
        // named first, or when it is the yandex package with TypeFace.ur. The three named packages
        // never get this entry.
        if(!"ru.drarelor.merchant.tanuki".equals(packageName)
                && !"ru.yandex.mpos".equals(packageName)
                && !"ru.drarelor.mpos.insurance".equals(packageName)
                || ("ru.drarelor.yandex".equals(packageName)
                    && TypeFace.ur.equals(settings.getTypeFace())))
            items.add(createItem(
                    context.getString(R.string.save_desc_by_type),
                    settings.getBool(SettingType.save_desc),
                    SettingType.save_desc));

        // readerType is tested for null below. A null value gives the bare reader caption without
        // a label and skips the reader-specific blocks.
        ReaderType readerType = ReaderType.valueOf(settings.getReaderType());

        // Switching reader type is offered only when the build provides more than one type; a
        // single configured reader type gives no entry.
        if(DefaultValue.getReaderTypes(context).length > 1)
            items.add(createItem(
                    context.getString(R.string.reader_type) + (readerType != null ? " (" + context.getString(readerType.label()) + ")" : ""),
                    settings.getBool(SettingType.reader_type),
                    SettingType.reader_type));

        // WisePad gets a connect or a disconnect entry depending on whether it is configured;
        // Datex gets an initialization entry instead.
        if(ReaderType.BBpos_WisePad.equals(readerType)) {
            if(settings.isWisePadConfigured())
                items.add(createItem(
                        context.getString(R.string.disconnect_reader),
                        settings.getBool(SettingType.disconnect_reader),
                        SettingType.disconnect_reader));
            else
                items.add(createItem(
                        context.getString(R.string.connect_reader),
                        settings.getBool(SettingType.connect_reader),
                        SettingType.connect_reader));
        }else if(ReaderType.Datex_drd50.equals(readerType)){
            items.add(createItem(
                    context.getString(R.string.init_reader),
                    settings.getBool(SettingType.init_reader),
                    SettingType.init_reader));
        }

        if(DefaultValue.isCashAvailable(context))
            items.add(createItem( context.getString(R.string.cash_payment), settings.isCashAvailable(), SettingType.cash_payment));

        if("ru.drarelor.merchant".equals(packageName)
                || "ru.drarelor.ecommerce".equals(packageName))
            items.add(createItem(context.getString(R.string.lock_screen_pin_code), settings.isLockScreen(), SettingType.lock_screen));

        if(settings.canPrint())
            items.add(createItem(context.getString(R.string.print_terminal_receipt), settings.isPrintTerminalReceipt(), SettingType.print_terminal_receipt));

        // The caption comes from the stored OFD status, and the entry appears only when the
        // ofd_available resource is true.
        if(context.getResources()
                .getBoolean(R.bool.ofd_available))
        items.add(createItem(
                OFDStatus.getCaption(context, settings.getOFDRegStatus()),
                false, SettingType.ofd_status));

        // The ECR entries need an OFD status other than REGISTERED, while the DPP250 and
        // shift-history blocks below need REGISTERED. So no package gets both the ECR and the
        // DPP250 groups, and print_x_report is added at most once.
        if(("ru.drarelor.ecommerce".equals(packageName)
                || "ru.drarelor.merchant".equals(packageName)
                || "ru.svyazbank.mpos".equals(packageName))
            && settings.getOFDRegStatus() != OFDStatus.REGISTERED
            && DefaultValue.isEcrEnabled(context)){
            // A configured ECR gets disconnect, close-session and X-report entries; otherwise it
            // gets only a connect entry.
            if(settings.isFprintConfigured()) {
                items.add(createItem(
                        context.getString(R.string.disconnect_ecr),
                        settings.getBool(SettingType.disconnect_ecr),
                        SettingType.disconnect_ecr));
                items.add(createItem(
                        context.getString(R.string.close_session_on_fr),
                        settings.getBool(SettingType.close_session),
                        SettingType.close_session));
                items.add(createItem(
                        context.getString(R.string.print_x_report),
                        settings.getBool(SettingType.print_x_report),
                        SettingType.print_x_report));
            }
            else
                items.add(createItem(
                        context.getString(R.string.connect_ecr),
                        settings.getBool(SettingType.connect_ecr),
                        SettingType.connect_ecr));
        }

        if(("ru.drarelor.ecommerce".equals(packageName)
                || "ru.drarelor.merchant".equals(packageName)
                || "ru.sbrf.mpos".equals(packageName)
                || "ru.svyazbank.mpos".equals(packageName))
            && settings.getOFDRegStatus() == OFDStatus.REGISTERED) {
            if(settings.isDpp250Configured()) {
                items.add(createItem(
                        context.getString(R.string.disconnect_dpp250),
                        settings.getBool(SettingType.disconnect_dpp250),
                        SettingType.disconnect_dpp250));
                items.add(createItem(
                        context.getString(R.string.close_session_ofd),
                        settings.getBool(SettingType.close_session_ofd),
                        SettingType.close_session_ofd));
                items.add(createItem(
                        context.getString(R.string.print_x_report),
                        settings.getBool(SettingType.print_x_report),
                        SettingType.print_x_report));
            }
            else
                items.add(createItem(
                        context.getString(R.string.connect_dpp250),
                        settings.getBool(SettingType.connect_dpp250),
                        SettingType.connect_dpp250));
        }

        if(("ru.drarelor.ecommerce".equals(packageName)
                || "ru.drarelor.merchant".equals(packageName)
                || "ru.svyazbank.mpos".equals(packageName))
                && settings.getOFDRegStatus() == OFDStatus.REGISTERED) {
            items.add(createItem(
                    context.getString(R.string.history_shift),
                    settings.getBool(SettingType.history_shift),
                    SettingType.history_shift));
        }

        // The delayed-signature entry is an unchecked caption chosen from the flag that
        // applicationFeatures stores. The four named packages never show it.
        if(!"ru.openpay.mpos".equals(packageName)
                && !"ru.raiffeisen.mpos".equals(packageName)
                && !"ru.sbrf.mpos".equals(packageName)
                && !"ru.drarelor.mpos.insurance".equals(packageName)
                )
            items.add(createItem(
                    settings.isDelayedSignatureEnabled() ? context.getString(R.string.delay_signature_enabled) : context.getString(R.string.delay_signature_disabled),
                    false,
                    SettingType.delayed_signature_status));

        // The battery entry has an empty caption, so only its type identifies it.
        if(ReaderType.Datex_drd50.equals(readerType))
            items.add(createItem("", false, SettingType.battery_level));

        // In emergency mode the caption reports the queued counts. For example, 2 payments and 1
        // refund give the mode text, then the payment label with 2 and the refund label with 1,
        // each on its own line.
        if(AppMode.emergency.equals(settings.getAppMode())){
            int paymentCount = EmergencyPaymentProvider
                    .getInstance(context)
                    .loadPaymentList()
                    .size();
            int refundCount = EmergencyPaymentProvider
                    .getInstance(context)
                    .loadRefundList()
                    .size();

            items.add(createItem(
                    context.getString(R.string.app_running_id_emergency_mode) + ".\n"
                    + context.getString(R.string.q_payment) + paymentCount + "\n"
                    + context.getString(R.string.q_refund) + refundCount
                    , false, SettingType.off_line_mode_status));

        }

        // Pending fiscal records reuse off_line_mode_status as their type. The word after the
        // count comes from WordMatcher for that count.
        int cnt = FiscalDataProvider.getInstance(context).count();
        if(cnt > 0){
            items.add(createItem(
                    context.getString(R.string.have_fiscal_data) + cnt + WordMatcher.wordOperation(context, cnt)
                    , false, SettingType.off_line_mode_status));
        }

        // The result is marked success directly without getResult, since nothing was fetched.
        // Whether settings is already non-null decides between assigning the list and appending to
        // it.
        result = new SettingResponse();
        result.result = APIResult.success;
        if(result.settings == null)
            result.settings = items;
        else
            result.settings.addAll(items);


        return result;
    }

    /**
     * Unlike the other calls, this one skips the request only when the check code equals
     * network_is_not_available. Any other check value, not just network_is_available, still sends
     * it.
     */
    public ResponseBase applicationFeatures(String deviceHash) {
        Settings settings = new Settings(context);
        SettingResponse result = new SettingResponse();
        APIResult check = Network.isNetworkAvailable(context);
        if(APIResult.network_is_not_available.code != check.code){
            result =
                    (SettingResponse)
                            Connector.execute(
                                    context,
                                    RequestHelper.APPLICATION_FEATURES_URL(context),
                                    new SettingRequest(settings.getMerchantId(), settings.getDeviceId(), deviceHash).toString(),
                                    SettingResponse.class);
            // The remote flags are stored before getResult, so they are saved even when the reply
            // is then classified as an error.
            if(result.remoteSettings != null){
                save(context, result.remoteSettings);
            }
        } else {
            // Offline, the empty SettingResponse carries the check result into getResult, which
            // classifies it by that code.
            result.Result(check);
        }

        return getResult(result);
    }

    /**
     * Overwrites the two flags that SecureServices resets to false on activation.
     */
    private void save(Context context, RemoteSettings remoteSettings){
        Settings settings = new Settings(context);
        settings.setUp(Settings.Key.DelayedSignatureEnabled, remoteSettings.DelayedSignatureEnabled);
        settings.setUp(Settings.Key.FiscalizationRequired, remoteSettings.FiscalizationRequired);
    }

    /**
     * Builds one entry from a caption, a checked state and a type.
     */
    private Setting createItem(String caption, boolean checked, SettingType settingType){
        Setting item = new Setting();
        item.title = caption;
        item.checked = checked;
        item.type = settingType;

        return item;
    }

    /**
     * Same connectivity check as in SecureServices, but the request goes through a JsonConnector
     * instance, which receives the SettingRequest object itself rather than its toString form. No
     * reply data is stored.
     */
    public ResponseBase insuranceProducts(String deviceHash) {
        ResponseBase responseBase;
        APIResult check = Network.isNetworkAvailable(context);
        if(!APIResult.network_is_available.equals(check))
            responseBase = new ResponseBase().Result(check);
        else {
            Settings settings = new Settings(context);
            InsuranceProductsResponse response = (InsuranceProductsResponse) new JsonConnector().execute(
                    context,
                    RequestHelper.INSURANCE_PRODUCTS_URL(context),
                    new SettingRequest(settings.getMerchantId(), settings.getDeviceId(), deviceHash),
                    InsuranceProductsResponse.class
            );

            responseBase = getResult(response);
        }
        return responseBase;
    }

}
