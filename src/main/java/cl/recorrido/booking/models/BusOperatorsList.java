/*
 * Response model for the list of bus operators on a route direction, fetched from the @APICall
 * path with two %s slots; the constants name its filter and sort query parameters.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

import java.util.ArrayList;
import java.util.List;

@APICall("bus_travels/%s/directions/%s/bus_operators.json")
public class BusOperatorsList extends BaseDataModel
	implements DataModel {

	public static final String URL_PARAM_DEPARTS_AT_FROM = "departs_at_from";

	public static final String URL_PARAM_DEPARTS_AT_TO = "departs_at_to";

	public static final String URL_PARAM_ARRIVES_AT_FROM = "arrives_at_from";

	public static final String URL_PARAM_ARRIVES_AT_TO = "arrives_at_to";

	public static final String URL_PARAM_MAX_PRICE = "max_price";

	public static final String URL_PARAM_BUS_OPERATOR_IDS = "bus_operator_ids[]";

	public static final String URL_PARAM_SEAT_KLASS_STARS = "seat_klass_stars[]";

	public static final String URL_PARAM_SORT_BY = "sort_by";

	/**
	 * Unlike BusOperatorDetail, this class defines no page or per_page parameters.
	 */
	public static final String URL_PARAM_ORDER = "order";

	private List<BusOperator> busOperators;

	// Getters and Setters

	public List<BusOperator> getBusOperators() {

		// Created on demand, so callers always get a list, which is empty when the response had
		// none.
		if (busOperators == null) {
			busOperators = new ArrayList<BusOperator>();
		}

		return busOperators;
	}

	public void setBusOperators(List<BusOperator> busOperators) {
		this.busOperators = busOperators;
	}
}
