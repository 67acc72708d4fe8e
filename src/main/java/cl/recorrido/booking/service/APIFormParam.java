/*
 * Keeps APIUrlParam's name and value handling but reports its type as TYPE_FORM.
 */
package cl.recorrido.booking.service;

public class APIFormParam extends APIUrlParam implements APICallParam {
	public APIFormParam(){
		super();
	}
	
	public APIFormParam(String name, Object value){
		super(name, value);
	}
	
	@Override
	public int getType() {
		return APICallParam.TYPE_FORM;
	}
}
