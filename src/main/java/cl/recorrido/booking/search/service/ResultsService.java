/*
 * Runs a bus search against the API and shapes its results for display. loadBusTravel starts a
 * search, and progressLoadSearchResults polls its progress once a second, reporting it through an
 * Updater until the search is complete. loadSearchResults then fetches the results for each
 * direction. fillBusOperatorDetails groups a direction's results by bus operator, using operator
 * data from the shared Infos bean. It records each operator's lowest price per seat category,
 * earliest and latest departure and shortest travel time, and it sorts both the results and the
 * operators.
 */
package cl.recorrido.booking.search.service;

import android.util.Log;

import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.BusOperator;
import cl.recorrido.booking.models.BusOperatorDetail;
import cl.recorrido.booking.models.BusOperatorInfos;
import cl.recorrido.booking.models.BusTravel;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.models.DirectionSearchResults;
import cl.recorrido.booking.models.DirectionsSearchResults;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.Progress;
import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

@EBean
public class ResultsService {

    private final String TAG = getClass().getName();

    @Bean
    public RecorridoAPIService apiService;

    /**
     * Catalog of bus operators, looked up by id when results are grouped.
     */
    @Bean
    public Infos infos;

    /**
     * Dates are sent as day, month and four-digit year separated by dashes, formatted with the
     * app's current locale.
     */
    private static final String dateFormat2 = "dd-MM-yyyy";

    /**
     * Polling callback: processUpdate receives a percentage and processResult receives the final
     * results.
     */
    public interface Updater {
        boolean processUpdate(int progress);
        void processResult(DirectionsSearchResults result);
    }

    public BusTravel loadBusTravel(City departureCity, City destinationCity, Date departureDate, Date arrivalDate) {

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat2, RecorridoApp.currentLocale);

        APIParamsHelper params = new APIParamsHelper()
                .addFormParam("bus_travel[departure_city_id]", departureCity.getId())
                .addFormParam("bus_travel[destination_city_id]", destinationCity.getId())
                .addFormParam("bus_travel[departure_date]", sdf.format(departureDate));

        // The return date is sent only for a round trip; a null arrivalDate makes a one-way
        // search.
        if (arrivalDate != null) {
            params.addFormParam("bus_travel[return_date]", sdf.format(arrivalDate));
        }

        return apiService.doPost(BusTravel.class, params.getParamsArray());
    }

    public Progress loadProgress(String busTravelId) {

        return apiService.doGet(Progress.class, new String[]{busTravelId});
    }

    public BusOperatorDetail loadOperatorDetails(String busResultId, String busOperatorId) {
        // Without a direction, the outbound results are queried.
        return loadOperatorDetails(busResultId, "outbound", busOperatorId);
    }

    public BusOperatorDetail loadOperatorDetails(String busResultId, String resultDirection, String busOperatorId) {

        return apiService.doGet(BusOperatorDetail.class, new String[]{busResultId, resultDirection, busOperatorId});
    }

    public void progressLoadSearchResults(String busTravelId, Updater updater) {

        Progress progress = this.loadProgress(busTravelId);

        // When the search is complete, 99 is reported before the results request and 100 after it,
        // so progress only reaches 100 once the results have been fetched.
        if (progress.isComplete()) {
            updater.processUpdate(99);
            DirectionsSearchResults results = loadSearchResults(busTravelId);
            updater.processUpdate(100);
            updater.processResult(results);
        } else {
            // Otherwise the server's progress is reported, the thread sleeps one second and the
            // method calls itself. This blocks the calling thread until the search completes or
            // the thread is interrupted.
            updater.processUpdate(progress.getProgress());
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interruption cancels the search, so polling stops here.
                Thread.currentThread().interrupt();
                return;
            }
            this.progressLoadSearchResults(busTravelId, updater);
        }
    }

    public DirectionsSearchResults loadSearchResults(String busTravelId) {

        DirectionsSearchResults results = apiService.doGet(DirectionsSearchResults.class, new String[]{busTravelId});

        if (!results.hasError()) {

            // Operator details are built only when the response has no error; with an error the
            // results are returned as received.
            results.setOutboundOperatorDetails(fillBusOperatorDetails(results.getOutbound()));

            if (results.getInbound() != null) {
                results.setInboundOperatorDetails(fillBusOperatorDetails(results.getInbound()));
            } else {
                // A one-way search has no inbound direction, so its operator details are null.
                results.setInboundOperatorDetails(null);
            }
        }

        return results;
    }

    private List<BusOperatorDetail> fillBusOperatorDetails(DirectionSearchResults direction) {

        // List of underlying bus operators for this itinerary.
        List<BusOperatorDetail> bolist = new ArrayList<BusOperatorDetail>();

        // pick up lowest price for each seat category
        for (SearchResultItem bsr : direction.getSearchResults()) {
            long busOperatorId = bsr.getBusOperatorId();

            // Results can come in any order; the first result for an operator creates its detail
            // entry and later ones join it.
            BusOperatorDetail bopdeets = findBusOperatorById(bolist, busOperatorId);

            if (bopdeets == null) {

                bopdeets = new BusOperatorDetail();

                try {
                    // The operator comes from the Infos catalog as a clone. If the lookup or the
                    // clone fails, the error is logged and the detail has no operator.
                    BusOperator bo = infos.getBusOperatorById(busOperatorId).clone();
                    bopdeets.setBusOperator(bo);
                } catch (Exception e) {
                    Log.e(getClass().getName(), "Can't clone BusOperator object (id: " + busOperatorId + ")");
                }

                bolist.add(bopdeets);
            }

            BusOperator b = bopdeets.getBusOperator();

            if (b != null) {

                // Lowest price for seats for this bus operator.
                TreeMap<Integer, Integer> lowestPrice = b.getLowestPrices();

                int category = bsr.getSeatKlassStars();
                // Keeps the lowest price per star category; for example, prices 12000 then 9000 in
                // category 3 leave {3: 9000}, and a later 10000 is ignored.
                if (!lowestPrice.containsKey(category) || bsr.getPrice() < lowestPrice.get(category)) {
                    lowestPrice.put(category, bsr.getPrice());
                }

                bopdeets.getSearchResults().add(bsr);
            } else {

                // A detail without an operator is dropped, so results for an operator that could
                // not be loaded are left out.
                bolist.remove(bopdeets);
            }
        }


        // pick up local information for each bus operator
        for (BusOperatorDetail bopdeets : bolist) {
            BusOperatorInfos bopinfos = new BusOperatorInfos();
            bopdeets.setInfos(bopinfos);

            for (SearchResultItem bsr : bopdeets.getSearchResults()) {
                try {

                    String strDepartureTime = bsr.getDepartureTime();

                    // An empty earliest departure means none is recorded yet, so the operator's
                    // first result sets it; later results replace it only when they parse to an
                    // earlier time.
                    if (Strings.isEmpty(bopinfos.getEarliestDeparture())
                            || (Strings.notEmpty(strDepartureTime) && Utils.parseLongDate(strDepartureTime)
                            .before(Utils.parseLongDate(bopinfos.getEarliestDeparture())))
                            ) {
                        bopinfos.setEarliestDeparture(strDepartureTime);
                        bopinfos.setEarliestDepartureInMilliSec(Utils.parseLongDate(strDepartureTime).getTime());
                    }

                    if (Strings.isEmpty(bopinfos.getLatestDeparture())
                            || (Strings.notEmpty(strDepartureTime) && Utils.parseLongDate(strDepartureTime)
                            .after(Utils.parseLongDate(bopinfos.getLatestDeparture())))
                            ) {
                        bopinfos.setLatestDeparture(strDepartureTime);
                        bopinfos.setLatestDepartureInMilliSec(Utils.parseLongDate(strDepartureTime).getTime());
                    }

                    // Zero means no travel time is recorded yet, so the first result sets it; for
                    // example, 180 followed by 150 leaves 150.
                    if (bopinfos.getMinimumTravelTime() == 0 || bsr.getTravelTime() < bopinfos.getMinimumTravelTime()) {
                        bopinfos.setMinimumTravelTime((int) bsr.getTravelTime());
                    }
                } catch (ParseException e) {
                    // A departure time that fails to parse ends the checks for that result only;
                    // the other results still count.
                    Log.e(getClass().getName(), "Can't parse departure date");
                }
            }//for search results

            BusOperator bop = bopdeets.getBusOperator();
            // The summary values are copied onto the operator object so they travel with it.
            bop.setEarliestDeparture(bopinfos.getEarliestDeparture());
            bop.setEarliestDepartureInMilliSec(bopinfos.getEarliestDepartureInMilliSec());
            bop.setLatestDeparture(bopinfos.getLatestDeparture());
            bop.setLatestDepartureInMilliSec(bopinfos.getLatestDepartureInMilliSec());
            bop.setMinimumTravelTime(bopinfos.getMinimumTravelTime());

            // sort search results by departure time, then price
            Collections.sort(bopdeets.getSearchResults(), new Comparator<SearchResultItem>() {
                @Override
                public int compare(SearchResultItem p1, SearchResultItem p2) {
                    try {
                        // Equal departure times fall back to ascending price; for example, two
                        // buses at the same time priced 8000 and 7000 put the 7000 one first.
                        int c = Utils.parseLongDate(p1.getDepartureTime()).compareTo(Utils.parseLongDate(p2.getDepartureTime()));
                        if (c == 0) {
                            return p1.getPrice() - p2.getPrice();
                        } else {
                            return c;
                        }
                    } catch (Exception e) {
                        // A departure time that cannot be parsed makes the pair compare as equal.
                        return 0;
                    }
                }
            });

        }

        // sort bus operators, bookable first, then by price
        Collections.sort(bolist, new Comparator<BusOperatorDetail>() {
            public int compare(BusOperatorDetail p1, BusOperatorDetail p2) {
                // Bookable operators come first; among operators with the same bookability the
                // lower price-from value comes first, so 5000 sorts before 6500.
                if (p1.getBusOperator().isBookable() != p2.getBusOperator().isBookable()) {
                    return p1.getBusOperator().isBookable() ? -1 : 1;
                }
                return p1.getBusOperator().getPriceFrom() - p2.getBusOperator().getPriceFrom();
            }
        });

        return bolist;
    }

    /**
     * Linear search by operator id; details without an operator are skipped, and null is returned
     * when nothing matches.
     */
    private BusOperatorDetail findBusOperatorById(List<BusOperatorDetail> bolist, long busOperatorId) {

        BusOperatorDetail bopdeets = null;

        for (BusOperatorDetail boInfos : bolist) {

            BusOperator boperator = boInfos.getBusOperator();

            if (boperator != null && boperator.getId() == busOperatorId) {
                return boInfos;
            }
        }

        return bopdeets;
    }

}
