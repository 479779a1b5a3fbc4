/*
 * Parcelable shift report deserialized from a response Model: shift number, UTC timestamp, cash
 * and revenue figures, and lists of sums, placements, operations, taxes and sections. Several
 * lists share Operation as their element type.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Report extends ParcelableObject {

    /**
     * Primitive, so a missing key reads as false, and NON_NULL never drops it on output.
     */
    @JsonProperty("IsOffline")
    public boolean isOffline;

    @JsonProperty("ShiftNum")
    public Integer shiftNumber;

    /**
     * Read and written through the project's own date converters instead of Jackson's default date
     * handling.
     */
    @JsonProperty("DateUtcU")
    @JsonDeserialize(using = DateDeserializer.class)
    @JsonSerialize(using = DateSerializer.class)
    public Date dateTime;

    @JsonProperty("CashSum")
    public Double cashSum;

    @JsonProperty("Revenue")
    public Revenue revenue;

    /**
     * Start-of-shift and current non-nullable sums share one element type and differ only by JSON
     * key.
     */
    @JsonProperty("StartShiftNonNullableSums")
    public ArrayList<NonNullableSum> startShiftNonNullableSums;

    @JsonProperty("MoneyPlacements")
    public ArrayList<MoneyPlacement> moneyPlacements;

    @JsonProperty("NonNullableSums")
    public ArrayList<NonNullableSum> nonNullableSums;

    @JsonProperty("TicketOperations")
    public ArrayList<TicketOperation> ticketOperations;

    @JsonProperty("Operations")
    public ArrayList<Operation> operations;

    /**
     * Discounts, markups and total result reuse Operation's type, count and sum layout under
     * separate keys.
     */
    @JsonProperty("Discounts")
    public ArrayList<Operation> discounts;

    @JsonProperty("Markups")
    public ArrayList<Operation> markups;

    @JsonProperty("Taxes")
    public ArrayList<Tax> taxes;

    @JsonProperty("Sections")
    public ArrayList<Section> sections;

    @JsonProperty("TotalResult")
    public ArrayList<Operation> totalResult;

    /**
     * A single object, unlike the Sections list above, and its section code is a string rather
     * than an integer.
     */
    @JsonProperty("ReportSection")
    public ReportSection reportSection;

    public Report() {
    }

    /**
     * Restoring from a parcel is left entirely to ParcelableObject.
     */
    public Report(Parcel source) {
        super(source);
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
