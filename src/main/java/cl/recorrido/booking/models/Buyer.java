/*
 * The buyer part of an API answer, holding only its e-mail.
 */
package cl.recorrido.booking.models;

public class Buyer implements DataModel {

    private String email;

    public String getEmail() {
        return email;
    }
}
