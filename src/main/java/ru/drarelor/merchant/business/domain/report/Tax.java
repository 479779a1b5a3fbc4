/*
 * One tax line of a report, with a type code, a whole-number percent and the operations under it.
 * It is read from JSON and can be parcelled like the other report entries.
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
public class Tax extends ParcelableObject {

	public Tax() {
	}

	public Tax(Parcel p) {
		super(p);
	}

	@Override
	public Class getClassType() {
		return getClass();
	}


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public Tax createFromParcel(Parcel p) {
			return new Tax(p);
		}

		public Tax[] newArray(int size) {
			return new Tax[size];
		}
	};

	/**
	 * Both int fields read as 0 when the JSON omits them. Because they are primitive, they are
	 * always written out despite the non-null rule.
	 */
	@JsonProperty("Type")
	public int type;

	@JsonProperty("Percent")
	public int percent;

	@JsonProperty("Operations")
	public ArrayList<TaxOperation> operations;
}
