/*
 * Counts and sums of tickets for one operation type in a report, plus a list of NonNullableSum
 * payments. It is read from JSON and can be parcelled.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TicketOperation extends ParcelableObject {

	public TicketOperation() {
	}

	public TicketOperation(Parcel p) {
		super(p);
	}

	@Override
	public Class getClassType() {
		return getClass();
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public TicketOperation createFromParcel(Parcel p) {
			return new TicketOperation(p);
		}

		public TicketOperation[] newArray(int size) {
			return new TicketOperation[size];
		}
	};

	/**
	 * Every field here is boxed, so any key missing from the JSON stays null and is left out when
	 * written.
	 */
	@JsonProperty("Type")
	public Integer type;

	@JsonProperty("TicketsCount")
	public Integer ticketsCount;

	/**
	 * TicketsCount and TicketsTotalCount arrive as separate keys, and nothing here relates one to
	 * the other or checks them.
	 */
	@JsonProperty("TicketsTotalCount")
	public Integer ticketsTotalCount;

	@JsonProperty("TicketsSum")
	public Double ticketsSum;

	@JsonProperty("Payments")
	public ArrayList<NonNullableSum> payments;
}
