/*
 * Bundles one booked ticket with the bus schedule it travels on, plus optional operator images,
 * the booking currency and rating data, in a serializable holder. TicketFragment hands a list of
 * these to TicketsAdapter. The three constructors fill fewer and fewer fields, and the fields they
 * skip stay null until a setter assigns them. generateQRCode reads the schedule and the ticket's
 * passenger and seat to build a new TicketQRCode payload.
 */
package cl.recorrido.booking.usertickets;

import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.models.booking.BusSchedule;
import cl.recorrido.booking.models.booking.Rating;
import cl.recorrido.booking.models.booking.RatingOffer;
import cl.recorrido.booking.models.booking.Ticket;
import cl.recorrido.booking.models.booking.TicketQRCode;

import java.io.Serializable;

public class BusScheduleTicket implements Serializable {

  /**
   * An explicit serialVersionUID keeps the serialized form identified by a fixed value rather than
   * one the compiler computes from the class shape.
   */
  private static final long serialVersionUID = 1L;

  private Ticket ticket;
  private BusSchedule busSchedule;
  private ImageResource operatorImageRes;
  private ImageResource operatorLogoRes;
  private String bookingCurrency;
  private RatingOffer ratingOffer;
  private Rating rating;

  /**
   * Full constructor; every argument is stored as given, with no null checks.
   */
  public BusScheduleTicket(Ticket ticket, BusSchedule busSchedule, ImageResource operatorImageRes
          , ImageResource operatorLogoRes, String bookingCurrency, RatingOffer ratingOffer, Rating rating) {
    this.ticket = ticket;
    this.busSchedule = busSchedule;
    this.operatorImageRes = operatorImageRes;
    this.operatorLogoRes = operatorLogoRes;
    this.bookingCurrency = bookingCurrency;
    this.ratingOffer = ratingOffer;
    this.rating = rating;
  }

  /**
   * Leaves ratingOffer and rating null; callers that need them must set them afterwards through
   * the setters.
   */
  public BusScheduleTicket(Ticket ticket, BusSchedule busSchedule, ImageResource operatorImageRes
          , ImageResource operatorLogoRes, String bookingCurrency) {
    this.ticket = ticket;
    this.busSchedule = busSchedule;
    this.operatorImageRes = operatorImageRes;
    this.operatorLogoRes = operatorLogoRes;
    this.bookingCurrency = bookingCurrency;
  }

  /**
   * Minimal form used by TicketFragment: the operator image, the logo and both rating fields stay
   * null, so anything reading this object must cope with those being absent.
   */
  public BusScheduleTicket(Ticket ticket, BusSchedule busSchedule, String bookingCurrency) {
    this.ticket = ticket;
    this.busSchedule = busSchedule;
    this.bookingCurrency = bookingCurrency;
  }

  public Ticket getTicket() {
    return ticket;
  }

  public void setTicket(Ticket ticket) {
    this.ticket = ticket;
  }

  public BusSchedule getBusSchedule() {
    return busSchedule;
  }

  public void setBusSchedule(BusSchedule busSchedule) {
    this.busSchedule = busSchedule;
  }

  public ImageResource getOperatorImageRes() {
    return operatorImageRes;
  }

  public void setOperatorImageRes(ImageResource operatorImageRes) {
    this.operatorImageRes = operatorImageRes;
  }

  public ImageResource getOperatorLogoRes() {
    return operatorLogoRes;
  }

  public void setOperatorLogoRes(ImageResource operatorLogoRes) {
    this.operatorLogoRes = operatorLogoRes;
  }

  public String getBookingCurrency() {
    return bookingCurrency;
  }

  public void setBookingCurrency(String bookingCurrency) {
    this.bookingCurrency = bookingCurrency;
  }

  public Rating getRating() {
    return rating;
  }

  public void setRating(Rating rating) {
    this.rating = rating;
  }

  public RatingOffer getRatingOffer() {
    return ratingOffer;
  }

  public void setRatingOffer(RatingOffer ratingOffer) {
    this.ratingOffer = ratingOffer;
  }

  /**
   * Builds a new TicketQRCode on every call rather than caching one, so later setter changes are
   * reflected. Origin, destination, terminals and departure come from busSchedule; the document
   * and display name come from the ticket's passenger; the seat number comes from the ticket's
   * seat. A null busSchedule, ticket, passenger or seat throws NullPointerException here, so all
   * of them must be set first.
   */
  public TicketQRCode generateQRCode(){
    TicketQRCode ticketQRCode = new TicketQRCode();
    ticketQRCode.setBusOperator(busSchedule.getBusOperator());
    ticketQRCode.setDepartureTimestamp(busSchedule.getDepartsAt());
    ticketQRCode.setDestination(busSchedule.getDestinationCity());
    ticketQRCode.setDestinationTerminal(busSchedule.getTerminalArrival());
    ticketQRCode.setIdentityDocumentType(ticket.getPassenger().getDocument());
    ticketQRCode.setIdentityDocumentNumber(ticket.getPassenger().getIdentification());
    ticketQRCode.setNumber(ticket.getNumber());
    ticketQRCode.setOrigin(busSchedule.getDepartureCity());
    ticketQRCode.setOriginTerminal(busSchedule.getTerminalDeparture());
    ticketQRCode.setPassenger(ticket.getPassenger().getETicketDisplayName());
    ticketQRCode.setSeat(ticket.getSeat().getNumber());
    return ticketQRCode;
  }
}
