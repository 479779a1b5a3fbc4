/*
 * Flags for the current flow that travel between screens as one Parcelable. Reading from a Parcel
 * is left to the ParcelableObject constructor, and CREATOR rebuilds instances. new Def() leaves
 * every field null, so flows usually start from defaults.
 */
package ru.drarelor.merchant.business.domain;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ru.drarelor.merchant.AppMode;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;

/**
 * Параметры текущего сценария (оплата, возврат, печать), передаются между экранами в extra "def".
 */
public class Def extends ParcelableObject {

    public EntryPoint entryPoint;
    public PaymentType paymentType;
    public DoOption fiscalization;
    public Requirement appFiscalizationCard;
    public Requirement appFiscalizationCash;
    public Requirement appCash;
    public ReaderType readerType;
    public OFDStatus ofdRegistrationStatus;
    public ConfigureResult frConfigured;
    public ConfigureResult printerConfigured;
    public EnableStatus delayedSignature;
    public EnableStatus fiscalizationRequired;
    public AppMode ofdMode;
    public BlockStatus cardBlock;
    public BlockStatus cashBlock;

    public Def() {
    }

    public Def(Parcel source) {
        super(source);
    }

    /**
     * Sets entry point App, Undefined fiscalization and Undefined signature settings, standard
     * mode, NotConfigured devices and Unknown blocks. paymentType, the three Requirement fields,
     * readerType and ofdRegistrationStatus stay null, so code reading them must handle null.
     */
    public static Def defaults(Context context) {
        Def def = new Def();
        def.entryPoint = EntryPoint.App;
        def.fiscalization = DoOption.Undefined;
        def.frConfigured = ConfigureResult.NotConfigured;
        def.printerConfigured = ConfigureResult.NotConfigured;
        def.delayedSignature = EnableStatus.Undefined;
        def.fiscalizationRequired = EnableStatus.Undefined;
        def.ofdMode = AppMode.standard;
        def.cardBlock = BlockStatus.Unknown;
        def.cashBlock = BlockStatus.Unknown;
        return def;
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and prints unset ones as null.
        return "Def{" +
                "entryPoint=" + entryPoint +
                ", paymentType=" + paymentType +
                ", fiscalization=" + fiscalization +
                ", appFiscalizationCard=" + appFiscalizationCard +
                ", appFiscalizationCash=" + appFiscalizationCash +
                ", appCash=" + appCash +
                ", readerType=" + readerType +
                ", ofdRegistrationStatus=" + ofdRegistrationStatus +
                ", frConfigured=" + frConfigured +
                ", printerConfigured=" + printerConfigured +
                ", delayedSignature=" + delayedSignature +
                ", fiscalizationRequired=" + fiscalizationRequired +
                ", ofdMode=" + ofdMode +
                ", cardBlock=" + cardBlock +
                ", cashBlock=" + cashBlock +
                '}';
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild a Def from a Parcel, such
     * as one read back from an intent extra.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Def createFromParcel(Parcel source) {
            return new Def(source);
        }

        @Override
        public Def[] newArray(int size) {
            return new Def[size];
        }
    };
}
