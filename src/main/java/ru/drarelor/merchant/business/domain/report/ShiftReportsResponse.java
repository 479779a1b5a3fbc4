/*
 * Reply to a shift-report request: the JSON Model array is read into a list of Shift entries, and
 * unknown keys are ignored.
 */
package ru.drarelor.merchant.business.domain.report;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import ru.drarelor.merchant.business.domain.ResponseBase;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@SuppressWarnings("UnusedDeclaration")
public class ShiftReportsResponse extends ResponseBase {

	/**
	 * Stays null when the reply has no Model key.
	 */
	@JsonProperty("Model")
	public ArrayList<Shift> shifts;
}
