/*
 * Callbacks for a traveler list: item tap, delete, new traveler and address book.
 */
package cl.recorrido.booking.profile;

import cl.recorrido.booking.models.Traveler;

public interface TravelerEventListener {
    void onItemClick(Traveler t);
    void onItemDelete(Traveler t);
    void onNewTravelerClick();
    void onAddressBookClick();
}
