/*
 * Holds one shift from a shift-report reply: its number and its start and end times. Jackson reads
 * it from JSON, and it can be passed between Android components as a Parcel. Unknown JSON keys are
 * skipped on read, and null fields are left out on write.
 */
package ru.drarelor.merchant.business.domain.report;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.DateDeserializer;
import ru.drarelor.merchant.business.domain.DateSerializer;
import ru.drarelor.merchant.business.domain.ParcelableObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Shift extends ParcelableObject {

	public Shift() {
	}

	public Shift(Parcel p) {
		super(p);
	}

	@Override
	public Class getClassType() {
		return getClass();
	}


	/**
	 * Android looks up a static field with exactly this name to rebuild a Shift from a Parcel, and
	 * newArray supplies typed arrays of it.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Shift createFromParcel(Parcel p) {
			return new Shift(p);
		}

		public Shift[] newArray(int size) {
			return new Shift[size];
		}
	};

	@JsonProperty("ShiftNumber")
	public Integer shiftNumber;

	/**
	 * Both date fields go through the custom DateDeserializer and DateSerializer pair instead of
	 * Jackson's default Date handling.
	 */
	@JsonProperty("StartDateTimeU")
	@JsonDeserialize(using = DateDeserializer.class)
	@JsonSerialize(using = DateSerializer.class)
	public Date startDateTime;

	@JsonProperty("EndDateTimeU")
	@JsonDeserialize(using = DateDeserializer.class)
	@JsonSerialize(using = DateSerializer.class)
	public Date endDateTime;
}
