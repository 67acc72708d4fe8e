/*
 * Response model for one operator's search results on a route direction, fetched through the
 * @APICall path whose three %s slots the caller fills. It also serves as one group of a
 * TwoLevelExpandableAdapter: getData returns the locally attached busOperator as the parent and
 * getChildren returns the search results as the children. The price helpers sort a copy of the
 * results to read the cheapest or dearest item, and toCrashlyticsLog records the object's state as
 * custom keys.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.ui.TwoLevelExpandableAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@APICall("bus_travels/%s/directions/%s/bus_operators/%s/search_results.json")
public class BusOperatorDetail extends BaseDataModel
	implements DataModel, TwoLevelExpandableAdapter.DataSet<BusOperator, SearchResultItem> {

	/**
	 * Query parameter names for building the request URL; page and per_page are defined here but
	 * not in BusOperatorsList.
	 */
	public static final String URL_PARAM_DEPARTS_AT_FROM = "departs_at_from";

	public static final String URL_PARAM_DEPARTS_AT_TO = "departs_at_to";

	public static final String URL_PARAM_ARRIVES_AT_FROM = "arrives_at_from";

	public static final String URL_PARAM_ARRIVES_AT_TO = "arrives_at_to";

	public static final String URL_PARAM_MAX_PRICE = "max_price";

	public static final String URL_PARAM_BUS_OPERATOR_IDS = "bus_operator_ids[]";

	public static final String URL_PARAM_SEAT_KLASS_STARS = "seat_klass_stars[]";

	public static final String URL_PARAM_SORT_BY = "sort_by";

	public static final String URL_PARAM_ORDER = "order";

	public static final String URL_PARAM_PAGE = "page";

	public static final String URL_PARAM_PER_PAGE = "per_page";

	private Pagination pagination;

	private BusOperatorInfos infos;

	private List<SearchResultItem> searchResults;

	/**
	 * Marked transient, so it is not filled from JSON; getData returns null until setBusOperator
	 * is called.
	 */
	private transient BusOperator busOperator;

	/**
	 * Orders results by ascending integer price from getPrice, while the min and max helpers
	 * return getPriceDecimal of the chosen item.
	 */
	Comparator<SearchResultItem> priceComparator = new Comparator<SearchResultItem>() {

		@Override
		public int compare(SearchResultItem o1, SearchResultItem o2) {
			return Integer.valueOf(o1.getPrice()).compareTo(o2.getPrice());
		}
	};

	// Getters and Setters

	public List<SearchResultItem> getSearchResults() {

		if (searchResults == null) {
			searchResults = new ArrayList<SearchResultItem>();
		}

		return searchResults;
	}

	public void setSearchResults(List<SearchResultItem> searchResults) {
		this.searchResults = searchResults;
	}

	public BusOperatorInfos getInfos() {
		return infos;
	}

	public void setInfos(BusOperatorInfos infos) {
		this.infos = infos;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public BusOperator getBusOperator() {
		return busOperator;
	}

	public void setBusOperator(BusOperator busOperator) {
		this.busOperator = busOperator;
	}

	@Override
	public BusOperator getData() {
		return busOperator;
	}

	@Override
	public List<SearchResultItem> getChildren() {
		return searchResults;
	}

	public float getMinPrice() {

		// Sorting a copy keeps the original result order. At least one result is required: on an
		// empty list, get(0) throws IndexOutOfBoundsException.
		List<SearchResultItem> sortedList = new ArrayList<>(getSearchResults());

		Collections.sort(sortedList, priceComparator);

		return sortedList.get(0).getPriceDecimal();
	}

	public float getMaxPrice() {

		List<SearchResultItem> sortedList = new ArrayList<>(getSearchResults());

		Collections.sort(sortedList, priceComparator);

		return sortedList.get(sortedList.size() - 1).getPriceDecimal();
	}

	public void toCrashlyticsLog(String prefix) {

		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

		crashlytics.setCustomKey(
			prefix + ":BusOperatorDetail:busOperator",
			getBusOperator() != null ?
				getBusOperator().getId() + "_" + getBusOperator().getName() :
				"null");

		crashlytics.setCustomKey(
			prefix + ":BusOperatorDetail:searchResults:size", getSearchResults().size());
		// Exceptions while converting infos or pagination are swallowed so that logging does not
		// interrupt the caller; the first two keys are already set before this block.
		try {

			crashlytics.setCustomKey(
				prefix + ":BusOperatorDetail:infos",
				getInfos() != null ?
					Utils.objToCrashlyticsStr(getInfos()) :
					"null");
			crashlytics.setCustomKey(
				prefix + ":BusOperatorDetail:pagination",
				getPagination() != null ?
					Utils.objToCrashlyticsStr(getPagination()) :
					"null");
		}
		catch (Exception ignore) {

		}
	}
}
