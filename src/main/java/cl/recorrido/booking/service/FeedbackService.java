/*
 * Decides when the rating and feedback banners appear, keeping every flag, counter and date in
 * settingSrv so the decisions persist between runs. The banner checks read the banner kind and the
 * counter permission from the fragment given to setFragment, so it must be set first; the UI
 * methods cast that same fragment to BaseFragment. sendFeedback posts through the inherited
 * sendContacts and turns both banners off on success. Schedule ids are stored as one delimited
 * string that isBannerRequiredForSchedule searches.
 */
package cl.recorrido.booking.service;

import android.view.View;
import android.widget.ImageView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.common.HasFeedbackBanner;
import cl.recorrido.booking.feedback.FeedbackFragment;
import cl.recorrido.booking.feedback.FeedbackFragment_;
import cl.recorrido.booking.models.help.Contacts;
import cl.recorrido.booking.util.Utils;
import cl.recorrido.booking.util.settings.SettingSrv;

import java.text.ParseException;
import java.util.Date;
import java.util.regex.Pattern;

public class FeedbackService extends HelpService {
	
	/**
	 * The delimiter is a regex metacharacter, so removeScheduleId quotes it before splitting.
	 */
	private static final String SCHEDULE_IDS_DELIMITER = "|";
	
	public enum  BannerState{
		INIT,
		RATE,
		GIVE
	}
	
	public static final int BANNER_KIND_RATING = 0;
	public static final int BANNER_KIND_FEEDBACK = 1;

	private static final int LAST_PURCHASE_DAYS_RANGE = 29;
	
	/**
	 * Set by FeedbackService_.init_; holds all persisted banner flags, counters and the schedule
	 * id list.
	 */
	public SettingSrv settingSrv;
	
	private HasFeedbackBanner fragment;

	public HasFeedbackBanner getFragment() {
		return fragment;
	}

	public void setFragment(HasFeedbackBanner fragment) {
		this.fragment = fragment;
	}

	private BannerState feedbackBannerState;

	public BannerState getFeedbackBannerState() {
		return feedbackBannerState;
	}

	public void setFeedbackBannerState(BannerState feedbackBannerState) {
		this.feedbackBannerState = feedbackBannerState;
	}

	public boolean isFeedbackBannerRequired(){
		return _isBannerRequired("feedback_not_required", "feedback_pages_counter");
	}
	
	public boolean isRatingBannerRequired(){
		// Once ratingBannerClosed has run, the rating banner stays off whatever the counters say.
		return !this.settingSrv.contains("rating_banner_closed") && _isBannerRequired("rating_not_required", "rating_pages_counter");
	}
	
	/**
	 * Returns false without touching the counter when the not-required flag is stored. For the
	 * feedback kind the counter, read before it is incremented, decides: calls see 0, 1, 2, 3 and
	 * give true, false, true, false. An elapsed purchase range then forces true. For the rating
	 * kind the result stays true.
	 */
	private boolean _isBannerRequired(String savePropName, String counterPropName){
		boolean bannerRequired = !this.settingSrv.contains(savePropName);		
		if(bannerRequired){
			int counter = this.settingSrv.getInt(counterPropName);
			int bannerKind = this.fragment.getBannerKind();
			if(bannerKind == BANNER_KIND_FEEDBACK){
				if(counter == 0 || counter == 2){
					bannerRequired = true;
				}else{
					bannerRequired = false;
				}
				
				// also required once the last purchase is older than the allowed range
				if(settingSrv.contains("last_purchase_date")){
					String lastPurchsedDate = settingSrv.get("last_purchase_date");
					Date date;
					try {
						// A stored date plus 29 days that is already past makes the banner
						// required; an unparsable date leaves the counter result.
						date = Utils.addDayToDate(Utils.parseLongDate(lastPurchsedDate), LAST_PURCHASE_DAYS_RANGE);
	
						if(bannerRequired || new Date().after(date))
							bannerRequired = true;
						else
							bannerRequired = false;
					} catch (ParseException e) {}
				}
				
				// The current time is stored on every feedback-kind check, so the next check
				// measures 29 days from this one.
				settingSrv.save("last_purchase_date", Utils.dateToLongString(new Date()));
			}
			
			// Without the fragment's permission the counter stays put, so the same answer repeats
			// on each check.
			if(this.fragment.haveChangeBannerCounter())
				this.settingSrv.save(counterPropName, counter + 1);
		}
		return bannerRequired;
	}
	
	public void showBanner(){
		((BaseFragment)this.getFragment()).showFeedbackBanner(this.getFragment().getBannerKind());
	}
	
	/**
	 * Any kind other than rating is counted as feedback. The second showing stores the kind's
	 * not-required flag, so _isBannerRequired returns false afterwards.
	 */
	public void increaseShownCounter(){
		if(this.fragment.haveChangeBannerCounter()){
			int bannerKind = this.fragment.getBannerKind();
			String propName = "feedback_banner_shown_times";
			if(bannerKind == BANNER_KIND_RATING)
				propName = "rating_banner_shown_times";
			int shownTimes = this.settingSrv.getInt(propName) + 1;
			if(shownTimes == 2){
				this.settingSrv.save(bannerKind == BANNER_KIND_RATING ? "rating_not_required": "feedback_not_required", "true");
			}
			this.settingSrv.save(propName, shownTimes);
		}
	}
	
	public void showFeedbackPage(View view){
		FeedbackFragment fbFragment = new FeedbackFragment_();
		// The tapped view's tag must hold an integer rating; a null view opens the page with no
		// rating set.
		if(view != null)
			fbFragment.setRating(Integer.parseInt(view.getTag().toString()));
		((BaseFragment)this.getFragment()).replaceRootFragment(fbFragment);
	}

	public void setRaiting(int rating){		
		// Star views feedback_rating1 to feedback_rating5 are found by resource name; star i+1 is
		// filled when i < rating, so rating 3 fills three stars and empties two.
		for(int i = 0; i < 5; i++){
			int resId = RecorridoApp.getInstance().getResources().getIdentifier("feedback_rating" + (i + 1), "id", RecorridoApp.getInstance().getPackageName() );
			ImageView iv = (ImageView)((BaseFragment)this.getFragment()).getActivity().findViewById(resId);
			iv.setImageDrawable(RecorridoApp.getInstance().getResources().getDrawable(i < rating? R.drawable.feedback_star_rated: R.drawable.feedback_star));
		}
	}
	
	public Contacts sendFeedback(String email, String name, String type, String comments){		
		// Passes no phone; banners are disabled only when the response reports no error.
		Contacts contacts = sendContacts(email, name, comments, type, null);	
		if(!contacts.hasError()){
			this.disableFeedbackBanners();
		}
		return contacts;
	}
	
	public void disableFeedbackBanners(){
		this.settingSrv.save("feedback_not_required", "true");
		this.settingSrv.save("rating_not_required", "true");
	}
	
	public void updateFeedbackBannerForState(BannerState state){
		this.setFeedbackBannerState(state);
		((BaseFragment)this.getFragment()).updateFeedbackBanner(state);
	}
	
	/**
	 * Appends to the stored list: empty plus 42 gives "42", then adding 57 gives "42|57".
	 */
	public void storeBusScheduleId(long scheduleId){
		String key = "feedback_schedule_ids_stn_key";
		String ids = this.settingSrv.get(key, "");
		if(!ids.isEmpty()){
			ids += FeedbackService.SCHEDULE_IDS_DELIMITER;
		}
		ids += scheduleId;
		this.settingSrv.save(key, ids);
	}
	
	public void removeScheduleId(long scheduleId){
		String key = "feedback_schedule_ids_stn_key";
		String ids = this.settingSrv.get(key, "");
		
		if(!ids.isEmpty()){
			StringBuilder kept = new StringBuilder();
			// Rebuilds the list without every occurrence of the id and any empty token, e.g.
			// "42|57|42" minus 42 gives "57".
			for(String id : ids.split(Pattern.quote(SCHEDULE_IDS_DELIMITER))){
				if(!id.isEmpty() && !id.equals(scheduleId + "")){
					if(kept.length() > 0)
						kept.append(SCHEDULE_IDS_DELIMITER);
					kept.append(id);
				}
			}
			ids = kept.toString();
		}
		
		// With no ids left, the key is removed.
		if(ids.isEmpty()){
			settingSrv.remove(key);
		}else{
			this.settingSrv.save(key, ids);
		}		
	}
	
	public boolean isBannerRequiredForSchedule(long scheduleId){
		String ids = this.settingSrv.get("feedback_schedule_ids_stn_key", "");
		// Wrapping both sides in delimiters matches whole ids only: "|142|57|" does not contain
		// "|42|".
		return (SCHEDULE_IDS_DELIMITER + ids + SCHEDULE_IDS_DELIMITER).contains(SCHEDULE_IDS_DELIMITER + scheduleId + SCHEDULE_IDS_DELIMITER) && !this.settingSrv.contains("feedback_not_required");
	}
	
	/**
	 * While feedback is enabled, each call increments the stored counter, so only the call that
	 * brings it to 4 returns true.
	 */
	public boolean isBannerRequiredForManyOperators(){
		boolean bannerRequired = !this.settingSrv.contains("feedback_not_required");
		if(bannerRequired){
			int counter = this.settingSrv.getInt("has_many_operators_counter");
			this.settingSrv.save("has_many_operators_counter", ++counter);
			bannerRequired = (4 == counter);
		}
		return bannerRequired;
	}
	
	public void ratingBannerClosed(){
		this.settingSrv.save("rating_banner_closed", "true");
	}
}
