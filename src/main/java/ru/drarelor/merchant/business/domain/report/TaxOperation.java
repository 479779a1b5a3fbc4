/*
 * One operation under a tax line, holding a type code and two money amounts. It is read from JSON
 * and passed between Android components as a Parcel.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TaxOperation extends ParcelableObject {

	public TaxOperation() {
	}

	public TaxOperation(Parcel p) {
		super(p);
	}

	@Override
	public Class getClassType() {
		return getClass();
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public TaxOperation createFromParcel(Parcel p) {
			return new TaxOperation(p);
		}

		public TaxOperation[] newArray(int size) {
			return new TaxOperation[size];
		}
	};

	@JsonProperty("Type")
	public int type;

	/**
	 * The amounts are boxed Doubles, so a missing key leaves them null and they are dropped again
	 * on write. Check for null before unboxing them.
	 */
	@JsonProperty("Sum")
	public Double sum;

	@JsonProperty("TurnOver")
	public Double turnOver;
}
