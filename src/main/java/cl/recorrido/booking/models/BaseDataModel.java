/*
 * Base for API response models: maps the JSON key apiCallStatus to a status object and derives
 * hasError from it.
 */
package cl.recorrido.booking.models;

import com.google.gson.annotations.SerializedName;

public class BaseDataModel implements DataModel {

	public final static String URL_PARAM_ACCESS_TOKEN = "access_token";

	@SerializedName("apiCallStatus")
	private APICallStatus status;

	public APICallStatus getStatus() {

		// Created on demand, so getStatus and hasError never see null.
		if (status == null) {
			status = new APICallStatus();
		}

		return status;
	}

	public void setStatus(APICallStatus status) {
		this.status = status;
	}

	public boolean hasError() {
		return ! getStatus().isSuccessful();
	}
}
