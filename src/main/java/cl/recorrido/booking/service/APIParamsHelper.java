/*
 * Collects API call parameters in insertion order through chained add methods and hands them over
 * as an array. extractFormParamsFrom walks a DataModel's fields by reflection. It descends into
 * nested DataModel fields and adds a form parameter for each FormParam-annotated field that has a
 * value, all into the same list.
 */
package cl.recorrido.booking.service;

import android.util.Log;

import cl.recorrido.booking.annotations.FormParam;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.util.Strings;
import cl.recorrido.booking.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class APIParamsHelper {
	/**
	 * URL and form parameters share this list, and entries with the same name are all kept in
	 * order.
	 */
	private List<APICallParam> paramsList = new ArrayList<APICallParam>();
	
	public APIParamsHelper addUrlParam(String name, Object value){
		this.paramsList.add(new APIUrlParam(name, value));
		return this;
	}
	
	public APIParamsHelper addFormParam(String name, Object value){
		this.paramsList.add(new APIFormParam(name, value));
		return this;
	}
	
	public APIParamsHelper extractFormParamsFrom(DataModel object){
		for(Field f : Utils.getAllDeclaredFields(object.getClass())){
			f.setAccessible(true);
			try{
				// Non-static DataModel fields are descended into, and null ones are skipped;
				// static DataModel fields fall through to the annotation check instead.
				if(DataModel.class.isAssignableFrom(f.getType()) && 
						!Modifier.isStatic(f.getModifiers())){
					DataModel value = (DataModel) f.get(object);
					if(value != null)
						this.extractFormParamsFrom(value);
				}else if(f.isAnnotationPresent(FormParam.class)){
					FormParam formParamAnotation = f.getAnnotation(FormParam.class);
					Object paramValue = f.get(object);
					if(paramValue != null){
						if(f.getType().isArray()){ //added as multiple params with same key			
							Object[] aParamValue = (Object[])paramValue;
							for(Object _pValue : aParamValue){
								this.addFormParam(formParamAnotation.value(), _pValue);
							}
						}else if(Collection.class.isAssignableFrom(f.getType())){ //each is added as a json object
							// Each element is treated as a DataModel and serialized with Gson
							// using its runtime class.
							List<DataModel> aParamValue = (List<DataModel>)paramValue;
							for(DataModel _pValue : aParamValue){
								String paramJsonValue = Utils.getGsonBuilder().toJson(_pValue, _pValue.getClass());
								this.addFormParam(formParamAnotation.value(), paramJsonValue);
							}						
						}else{
							String omitIfValue = formParamAnotation.omitIf();
							// The value is skipped only when omitIf is non-empty and
							// Strings.equals matches it, so an empty omitIf never suppresses
							// anything.
							if(!Strings.isEmpty(omitIfValue) && Strings.equals(paramValue, omitIfValue)){
								//do nothing
							}else{
								this.addFormParam(formParamAnotation.value(), paramValue);
							}
						}
					}
				}
			}catch(Exception e){
				// A failure on one field is logged and the loop moves on; parameters added before
				// it stay.
				Log.e(this.getClass().getName(), "Cannot get value for field: " + f.getName(), e);
			}
		}
		return this;
	}
	
	public APICallParam[] getParamsArray(){
		return this.paramsList.toArray(new APICallParam[0]);
	}
	
	public APICallParam getAPIFormParam(String name){
		// Returns the first parameter whose name matches, URL or form alike, or null when none
		// matches.
		APICallParam param = null;
		for(APICallParam fp : this.paramsList){
			if(Strings.equals(name, fp.getName())){
				param = fp;
				break;
			}
		}
		return param;
	}
}
