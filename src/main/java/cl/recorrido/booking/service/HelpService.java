/*
 * Builds parameter lists for help requests and sends them through apiService. The response model
 * class is passed to doPost or doGet. Contact messages, ticket search and ticket email resend each
 * make one call and return the parsed model.
 */
package cl.recorrido.booking.service;

import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.help.Contacts;
import cl.recorrido.booking.models.help.ResendTicketEmail;
import cl.recorrido.booking.models.help.Tickets;
import cl.recorrido.booking.util.Strings;

public class HelpService {

	public RecorridoAPIService apiService;
	
	public Infos infos;
	
	public Contacts sendContacts(String email, String name, String comments, String type, String phone) {
		APIParamsHelper helper = new APIParamsHelper()
									.addFormParam("email", email)
									.addFormParam("name", name)
									.addFormParam("message", comments)
									.addFormParam("subject", type);
		// Phone is sent only when non-empty, so null or "" leaves it out.
		if(Strings.notEmpty(phone))
			helper.addFormParam("phone", phone);
		
		return this.apiService.doPost(Contacts.class, helper.getParamsArray());
	}
	
	public Tickets searchTickets(String email, String reservationId){
		APIParamsHelper helper = new APIParamsHelper().addUrlParam("email", email);
		// The reservation id goes in the separate string array, while the email is a URL
		// parameter.
		return this.apiService.doGet(Tickets.class, new String[]{reservationId}, helper.getParamsArray());
	}
	
	public ResendTicketEmail resendEmail(String email, String reservationId) {
		APIParamsHelper helper = new APIParamsHelper().addFormParam("email", email);
		return this.apiService.doPost(ResendTicketEmail.class, new String[] { reservationId }, helper.getParamsArray());
	}
}
