/*
 * Wraps the booking endpoints of the API: creating a booking token for chosen search results,
 * loading and reserving seats, buying tickets and cancelling them. bookingInternally and
 * bookingExternally both go through getBookingTokenForTravel. It first ensures a session by
 * opening a guest login when none is active, then requests the token and attaches external
 * purchase links to the shared SearchParam results. A guest session opened for an external booking
 * or a cancellation is closed afterwards through the authentication service, while a registered
 * session is left open.
 */
package cl.recorrido.booking.search.service;

import android.util.Log;

import cl.recorrido.booking.models.SearchResultItem;
import cl.recorrido.booking.models.booking.BookedSeats;
import cl.recorrido.booking.models.booking.BookedTickets;
import cl.recorrido.booking.models.booking.BookingToken;
import cl.recorrido.booking.models.booking.CancelTicket;
import cl.recorrido.booking.models.booking.OrderTickets;
import cl.recorrido.booking.models.booking.Seat;
import cl.recorrido.booking.models.booking.Seats;
import cl.recorrido.booking.models.booking.Token;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.service.APIParamsHelper;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.Strings;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.List;

@EBean
public class BookingService {

    private final String TAG = getClass().getName();

    @Bean
    public RecorridoAPIService apiService;

    @Bean
    public AuthentificationSetvice authService;

    /**
     * Shared search state; its outbound and return results receive the external purchase URLs.
     */
    @Bean
    public SearchParam searchParam;

    public BookingToken loadBookingToken(String outboundId, long busTravelId) {
        return loadBookingToken(outboundId, null, busTravelId);
    }

    public BookingToken loadBookingToken(String outboundId, String inboundId, long busTravelId) {
        APIParamsHelper params = new APIParamsHelper()
                .addFormParam("booking[bus_travel_id]", busTravelId)
                .addFormParam("booking[outbound_search_result_id]", outboundId);

        // A one-way trip sends no inbound id.
        if (inboundId != null)
            params.addFormParam("booking[inbound_search_result_id]", inboundId);

        return apiService.doPost(BookingToken.class, params.getParamsArray());
    }


    public Seats loadSeats(String bookingTokenId) {
        return apiService.doGet(Seats.class, new String[]{bookingTokenId});
    }
    public BookedSeats postSeats(String bookingTokenId, List<Seat> selectedOutboundSeats) {
        return postSeats(bookingTokenId, selectedOutboundSeats, null);
    }
    public BookedSeats postSeats(String bookingTokenId, List<Seat> selectedOutboundSeats, List<Seat> selectedInboundSeats) {

        APIParamsHelper params = new APIParamsHelper();
        for (Seat seat: selectedOutboundSeats) {
            // The key ends in [] so each seat becomes a repeated form field; for example, two
            // seats give two booking[seat_numbers_outbound][] entries.
            params.addFormParam("booking[seat_numbers_outbound][]", seat.getBookingNumber());
        }

        if (selectedInboundSeats != null) {
            for (Seat seat: selectedInboundSeats) {
                params.addFormParam("booking[seat_numbers_inbound][]", seat.getBookingNumber());
            }
        }

        // The booking token goes in the request path, and the seat numbers go in the form body.
        return apiService.doPost(BookedSeats.class, new String[]{bookingTokenId}, params.getParamsArray());
    }

    /**
     * Seats are loaded only with a successful booking token; otherwise an empty Seats object
     * carries the token's failure status.
     */
    public Seats bookingInternally(String outboundResult, String inboundResult, long busTravelId) {

        Seats seats = new Seats();
        BookingToken bookingToken = this.getBookingTokenForTravel(outboundResult, inboundResult, busTravelId);
        if (bookingToken.getStatus().isSuccessful()) {
            String token = bookingToken.getToken();;
            seats = this.loadSeats(token);

            // The token is stored on the result so the caller can pass it to postSeats.
            seats.setToken(token);
        } else {

            seats.setStatus(bookingToken.getStatus());
        }

        return seats;
    }

    public BookingToken bookingExternally(String outboundResult, String inboundResult, long busTravelId) {

        BookingToken bookingToken = this.getBookingTokenForTravel(outboundResult, inboundResult, busTravelId);

        boolean isUserlogged = authService.isRegisteredUserSession();

        // Here a guest session exists only to obtain the token, so it is closed; a registered user
        // stays logged in.
        if (!isUserlogged) {
            authService.guestLogout();
        }

        return bookingToken;
    }

    public BookedTickets bookingTicket(OrderTickets whatToBook) {

        String paymentMethod = whatToBook.getPaymentMethod();
        // Currency follows the payment method: "paypal_api" gives USD, and any other value,
        // including null, gives CLP. This must run before the form fields are extracted so that
        // the currency is sent.
        whatToBook.setCurrency("paypal_api".equals(paymentMethod) ? "USD" : "CLP");

        APIParamsHelper params = new APIParamsHelper().extractFormParamsFrom(whatToBook);
        return apiService.doPost(BookedTickets.class, new String[]{whatToBook.getToken()}, params.getParamsArray());
    }

    private BookingToken getBookingTokenForTravel(String outboundResult, String inboundResult, long busTravelId) {

        BookingToken bookingToken = new BookingToken();
        // An active session, registered or guest, skips the login. Otherwise a guest login is
        // tried, and if it fails its status is returned in an empty BookingToken.
        boolean isUserlogged = apiService.isSessionActive();

        if (!isUserlogged) {

            Token token = authService.doGuestLogin();
            isUserlogged = token.getStatus().isSuccessful();

            if (!isUserlogged) {
                bookingToken.setStatus(token.getStatus());
            }
        }

        if (isUserlogged) {

            bookingToken = this.loadBookingToken(outboundResult, inboundResult, busTravelId);

            if (bookingToken.getStatus().isSuccessful()) {
                // The outbound and return links are each attached only under
                // setBuyOutResourceUrl's conditions, so a missing result id or URL leaves that
                // result unchanged.
                setBuyOutResourceUrl(outboundResult, searchParam.getSearchResult(), bookingToken.getOutboundResourceUrl());
                setBuyOutResourceUrl(inboundResult, searchParam.getReturnSearchResult(), bookingToken.getInboundResourceUrl());
            }
        }
        return bookingToken;
    }
    private void setBuyOutResourceUrl(String outboundResult, SearchResultItem sri, String url) {

        // The link is set only for a non-empty result id, a present search result that is not
        // bookable in the app, and a non-empty URL.
        if (Strings.notEmpty(outboundResult) && sri != null && !sri.isBookable() && Strings.notEmpty(url)) {

            Log.d(TAG, String.format(">>>>> Set link for external buy : %s %s %s ", outboundResult, sri.getBusOperatorName(), url));
            sri.setBuyOutResourceUrl(url);
        }
    }

    public CancelTicket cancelTicket(String bookingId, long seatNumber, int reason,
                                     String whatReason, String accountBankRut, String accountBankOwnerName,
                                     String accountBankName, String accountBankNumber, String accountBankType,
                                     String refundType) {

        // Same session rule as getBookingTokenForTravel: a failed guest login returns an empty
        // CancelTicket with its status, and no cancel request is made.
        CancelTicket bookingToken = new CancelTicket();
        boolean isUserlogged = apiService.isSessionActive();

        if (!isUserlogged) {

            Token token = authService.doGuestLogin();
            isUserlogged = token.getStatus().isSuccessful();

            if (!isUserlogged) {
                bookingToken.setStatus(token.getStatus());
            }
        }

        if (isUserlogged) {

            APIParamsHelper params = new APIParamsHelper()
                    .addFormParam(CancelTicket.REASON_OF_CANCELLATION, reason)
                    .addFormParam(CancelTicket.REFUND_METHOD, refundType);

            // Reason and refund method are always sent; each remaining field is sent only when it
            // is non-null.
            if (whatReason != null) params.addFormParam(CancelTicket.WHAT_REASON, whatReason);
            if (accountBankRut != null) params.addFormParam(CancelTicket.BANK_ACCOUNT_RUT, accountBankRut);
            if (accountBankOwnerName != null) params.addFormParam(CancelTicket.FULL_NAME, accountBankOwnerName);
            if (accountBankName != null) params.addFormParam(CancelTicket.BANK_NAME, accountBankName);
            if (accountBankNumber != null) params.addFormParam(CancelTicket.BANK_ACCOUNT_NUMBER, accountBankNumber);
            if (accountBankType != null) params.addFormParam(CancelTicket.BANK_ACCOUNT_TYPE, accountBankType);


            // The booking id and seat number form the path, so each call cancels one seat.
            bookingToken = apiService.doPost(CancelTicket.class, new String[]{bookingId,
                    String.valueOf(seatNumber)}, params.getParamsArray());

            // A guest session is closed after the request, whatever its outcome.
            boolean isUserOnline = authService.isRegisteredUserSession();
            if (!isUserOnline) {
                authService.guestLogout();
            }
        }
        return bookingToken;
    }
}
