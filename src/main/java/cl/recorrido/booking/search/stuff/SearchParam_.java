/*
 * Holds a single SearchParam instance for the whole app, bound to the application context.
 * getInstance_ creates it on first use and calls init_, which loads the analytics Bundle key names
 * from string resources. Every later call returns that same object.
 */
package cl.recorrido.booking.search.stuff;

import android.content.Context;
import android.content.res.Resources;

import cl.recorrido.booking.R;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchParam_ extends cl.recorrido.booking.search.stuff.SearchParam {
  private static SearchParam_ instance_;
  private Context context;
  private Object rootFragment;

/**
 * Only reachable from getInstance_, which passes the application context.
 */
private SearchParam_(Context context) {
  this.context = context;
}

private SearchParam_(Context context, Object rootFragment) {
  this.context = context;
  this.rootFragment = rootFragment;
}

public static cl.recorrido.booking.search.stuff.SearchParam_ getInstance_(Context context) {
  if (instance_ == null) {
    // The AndroidAnnotations view-change notifier is set to null while the instance is built and
    // restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
    instance_ = new cl.recorrido.booking.search.stuff.SearchParam_(context.getApplicationContext());
    instance_.init_();
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  return instance_;
}

/**
 * Fills the inherited key fields that the SearchParam Bundle builders use, so they are set before
 * the instance is returned.
 */
private void init_() {
  Resources resources_ = context.getResources();
  paramCreatedAt = resources_.getString(R.string.fa_param_created_at);
  paramOutboundDep = resources_.getString(R.string.fa_param_outbound_dep);
  paramOutboundDest = resources_.getString(R.string.fa_param_outbound_dest);
  paramInboundDep = resources_.getString(R.string.fa_param_inbound_dep);
  paramInboundDest = resources_.getString(R.string.fa_param_inbound_dest);
  paramTravelDateTrip = resources_.getString(R.string.fa_param_travel_date_trip);
  paramTravelDateReturntrip = resources_.getString(R.string.fa_param_travel_date_returntrip);
  paramBusCompanyOut = resources_.getString(R.string.fa_param_bus_company_out);
  paramBusCompanyIn = resources_.getString(R.string.fa_param_bus_company_in);
}

}
