/*
 * Holds search results and their departure summary; both getters create empty defaults on the
 * first call, so neither returns null.
 */
package cl.recorrido.booking.models;

import java.util.ArrayList;
import java.util.List;

public class DirectionSearchResults {

	private List<SearchResultItem> searchResults;

	private BusOperatorInfos infos;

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

		// A fresh BusOperatorInfos has null strings and zero counts until its fields are set.
		if (infos == null) {
			infos = new BusOperatorInfos();
		}

		return infos;
	}

	public void setInfos(BusOperatorInfos infos) {
		this.infos = infos;
	}
}
