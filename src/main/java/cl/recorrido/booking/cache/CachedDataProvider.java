package cl.recorrido.booking.cache;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.db.CachedDataRow;
import cl.recorrido.booking.db.DatabaseHelper;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.Faq;
import cl.recorrido.booking.models.GeneralInfos;
import cl.recorrido.booking.models.ImageResource;
import cl.recorrido.booking.models.Infos;
import cl.recorrido.booking.models.SearchTimeContents;
import cl.recorrido.booking.models.TermsAndConditions;
import cl.recorrido.booking.promotion.PromoHelper;
import cl.recorrido.booking.service.APICallParam;
import cl.recorrido.booking.service.RecorridoAPIService;
import cl.recorrido.booking.util.Utils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Caches API models as JSON in the database, each with a freshness timestamp. It also caches
 * images as files in the cache directory, with each file named after a hash of its URL.
 */
@EBean
public class CachedDataProvider {

	private static final String TAG = "CachedDataProvider";
	
	@Bean	
	public RecorridoAPIService apiService;
	
	@Bean
	DatabaseHelper dbHelper;
	
	@Bean
	public GeneralInfos generalInfos;
	
	@Bean
	PromoHelper promoHelper;
	
	private HashMap<String, Date> updatedDatesMap = new HashMap<String, Date>();
	
	// Keeps track of images that are currently being downloaded (for individual callbacks in time).
	// Several threads add and remove at once, so the list is synchronized: a lost update would
	// leave an url behind, and every thread waiting for it would wait forever.
	private List<String> currentlyDownloadingImages = Collections.synchronizedList(new ArrayList<String>());
		
	public void initDates() {
		
		boolean success = true;		
		
		if (Utils.isOnline()) {			
			GeneralInfos infos = apiService.doGet(GeneralInfos.class);
				        
	        // Get updatedAt properties from general info call				
			generalInfos.setBusOperatorsUpdatedAt(infos.getBusOperatorsUpdatedAt());
	        generalInfos.setCountriesUpdatedAt(infos.getCountriesUpdatedAt());
	        generalInfos.setNationalitiesUpdatedAt(infos.getNationalitiesUpdatedAt());
	        generalInfos.setTermsAndConditionsUpdatedAt(infos.getTermsAndConditionsUpdatedAt());
	        generalInfos.setSearchTimeContentsUpdatedAt(infos.getSearchTimeContentsUpdatedAt());
	        generalInfos.setFaqUpdatedAt(infos.getFaqUpdatedAt());
	        generalInfos.setPromotionInfosUpdatedAt(infos.getPromotionInfosUpdatedAt());
	        
	        
	    	// Run processing in try/catch block: in case of problems, we fall back on local database and take last cache date from there
	    	try {
	    		// ISO 8601 date format
		    	SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		    	
		    	Date busOperatorsUpdatedAt = isoDateFormat.parse(generalInfos.getBusOperatorsUpdatedAt());
		    	Date countriesUpdatedAt = isoDateFormat.parse(generalInfos.getCountriesUpdatedAt());
		    	Date nationalitiesUpdatedAt = isoDateFormat.parse(generalInfos.getNationalitiesUpdatedAt());
		    	Date searchTimeContentsUpdatedAt = isoDateFormat.parse(generalInfos.getSearchTimeContentsUpdatedAt());
		    	Date faqUpdatedAt = isoDateFormat.parse(generalInfos.getFaqUpdatedAt());
		    	// The promotion date is optional, and when absent promoHelper keeps its previous
		    	// date. The other dates are parsed unconditionally, so a missing or malformed one
		    	// lands in the catch and the database fallback.
		    	if (generalInfos.getPromotionInfosUpdatedAt() != null) {
		    		Date promotionInfosUpdatedAt = isoDateFormat.parse(generalInfos.getPromotionInfosUpdatedAt());
		    		promoHelper.setLastUpdateDate(promotionInfosUpdatedAt);
		    	}
		    	
		    	// Get the latest date
		    	Date latestInfosUpdateDate = busOperatorsUpdatedAt.after(countriesUpdatedAt) ? busOperatorsUpdatedAt : countriesUpdatedAt;
		    	latestInfosUpdateDate = nationalitiesUpdatedAt.after(latestInfosUpdateDate) ? nationalitiesUpdatedAt : latestInfosUpdateDate;
		    	
		    	
		    	Date termsAndConditionsUpdatedAt = isoDateFormat.parse(generalInfos.getTermsAndConditionsUpdatedAt());
		    	
		    	// Cache in hash map for later reference
		    	updatedDatesMap.put(Infos.class.getSimpleName(), latestInfosUpdateDate);
		    	updatedDatesMap.put(TermsAndConditions.class.getSimpleName(), termsAndConditionsUpdatedAt);
		    	updatedDatesMap.put(Faq.class.getSimpleName(), faqUpdatedAt);
		    	updatedDatesMap.put(SearchTimeContents.class.getSimpleName(), searchTimeContentsUpdatedAt);
	    	} catch (Exception e) {
	    		Log.e(TAG, "Error during processing infos data.", e);
	    		success = false;
	    	}
		} else {
			success = false;
		}
		
		// If something went wrong with fetching infos from API, read from db
		if (!success) {
			// Only entries present in the database get a date. A class left without a key makes
			// get(clazz, params) return null.
			Class<?>[] classes = {Infos.class, TermsAndConditions.class, Faq.class, SearchTimeContents.class};
			
			for (Class<?> c : classes) {
				String key = generateKey(c);
				
				CachedDataRow row = dbHelper.cachedData.getEntry(key);
				
				if (row != null) {
					updatedDatesMap.put(c.getSimpleName(), new Date(row.getUpdatedAt()));
				}
			}
		}
		
		// Initialize all the seed cache image entries
		String cacheFolder;
		
		// Densities other than high and extra-high use the mdpi seed set.
		switch (RecorridoApp.getDisplayDpi()) {
			case DisplayMetrics.DENSITY_HIGH: cacheFolder = "hdpi"; break;
			case DisplayMetrics.DENSITY_XHIGH: cacheFolder = "xhdpi"; break;
			default: cacheFolder = "mdpi";
		}
		
		AssetManager assets =  RecorridoApp.getInstance().getApplicationContext().getAssets();
		
		try {
			for (String file : assets.list("embedded-cache/" + cacheFolder)) {												
				// Seed asset names have the form "<imageKey>.<lastModified>". For example,
				// "12345.1400000000000" gives key "12345" and time 1400000000000 ms.
				String imageKey = file.substring(0, file.lastIndexOf("."));
				String lastModified = file.substring(file.lastIndexOf(".") + 1);
				
				File cachedFile = new File(getCacheDir().getAbsolutePath() + "/" + imageKey);
				
				// If cached file does not exist yet, copy asset to cache
				if (!cachedFile.exists()) {				
					copyAssetToCache("embedded-cache/" + cacheFolder + "/" + file, getCacheDir().getAbsolutePath() + "/" + imageKey);		
					// The 1000 ms margin makes the seeded file newer than its embedded timestamp.
					// An updatedAt equal to that timestamp then does not trigger a download.
					new File(getCacheDir().getAbsolutePath() + "/" + imageKey).setLastModified(Long.parseLong(lastModified) + 1000l);
				}
			}
		} catch (IOException e) {			
			Log.e(TAG, e.getMessage());
		}	
		
	}
	
	/**
	 * Copies in 1024-byte chunks, and both streams are closed even when the copy fails.
	 */
	private void copyAssetToCache(String assetPath, String cachePath) throws IOException {
		InputStream in = RecorridoApp.getInstance().getAssets().open(assetPath);
	    OutputStream out = new FileOutputStream(cachePath);

	    byte[] buffer = new byte[1024];
	    int read;
	    
	    try {
		    while((read = in.read(buffer)) > 0){
		      out.write(buffer, 0, read);
		    }
	    } finally {
		    in.close();
		    out.close();
	    }
	}
	
	
	//-----------------------------------------------
	// Cached API calls
	//-----------------------------------------------
	
	public <T extends BaseDataModel> T get(Class<T> clazz, APICallParam... params) {
		// Check if date exists in hashmap (only possible for general infos / samples calls)
		if (updatedDatesMap.containsKey(clazz.getSimpleName())) {
			Date updatedDate = updatedDatesMap.get(clazz.getSimpleName());
			
			return get(clazz, updatedDate, params);
		}
		
		// No date was found for this call
		return null;
	}
	
	public <T extends BaseDataModel> T get(Class<T> clazz, Date lastClientUpdate, APICallParam... params) {		
		T returnModel = null;
		
		String key = generateKey(clazz, params);
		
		CachedDataRow row = dbHelper.cachedData.getEntry(key);
		
		APICall callAnnotation = clazz.getAnnotation(APICall.class);
		
		// We pull remote data if
		// * Call does not require a session and we are online AND there is no cache entry for this call
		// * OR cached entry for this call is older than the given lastClientUpdate date
		// * OR call requires session but user is logged in and we are online (!)
		if ((!callAnnotation.sessionRequired() && Utils.isOnline() && (row == null || getEntryDate(row).before(lastClientUpdate))) ||
				(callAnnotation.sessionRequired() && apiService.isSessionActive() && Utils.isOnline())) {
			// Get data from remote 
			// TODO: Intercept and display possible network/session/service exceptions here
			returnModel = apiService.doGet(clazz, params);
			
			// Cache the call
			CachedDataRow newRow = new CachedDataRow(key, 
					lastClientUpdate.getTime(), 
					Utils.getGsonBuilder().toJson(returnModel));

			// Insert
			if (row == null) {
				dbHelper.cachedData.insertEntry(newRow);
			// Update
			} else {
				dbHelper.cachedData.updateEntry(newRow);
			}
		} else if (row != null) {
			// Used when offline, when the session is inactive, or when the cached row is not older
			// than lastClientUpdate.
			returnModel = Utils.getGsonBuilder().fromJson(row.getContent(), clazz);
		}
				
		return returnModel;			
	}
	
	protected Date getEntryDate(CachedDataRow row) {
		return getDateFromTimestamp(row.getUpdatedAt());
	}
	
	protected Date getFileDate(File f) {
		return getDateFromTimestamp(f.lastModified());
	}
	
	protected Date getDateFromTimestamp(long timestamp) {
		Calendar now = Calendar.getInstance();
		
		now.setTimeInMillis(timestamp);
		
		return now.getTime();
	}
	
	/**
	 * Generates a unique key based on class (string) and parameters (string)
	 */
	protected String generateKey(Class<?> clazz, APICallParam... params) {
		// The key is the hash of "SimpleName+" followed by name=value pairs with no separator, in
		// the given order. Reordering the params changes the key, and different strings can share
		// a 32-bit hash. With no params, Faq hashes "Faq+", which is the key initDates reads back.
		String paramString = clazz.getSimpleName() + "+";
		
		for (int i = 0; i < params.length; i++) {
			paramString += params[i].getName() + "=" + params[i].getValue();
		}
		 
		return String.valueOf(paramString.hashCode());
	}
	
	//-----------------------------------------------
	// Image caching methods
	//-----------------------------------------------
	
	public Drawable getImage(String url, Date lastUpdatedAt) {
		return _getImage(url, lastUpdatedAt, false, false);
	}		

	public void preLoadImage(String url, Date lastUpdatedAt) {
		_getImage(url, lastUpdatedAt, true, false);
	}
	
	@Background
	public void getImageWithCallback(ImageResource imageResource, ReceivesCachedImage callback) {		
		Drawable d = getImage(imageResource);
		
		this.receiveImageCallback(callback, d, imageResource);
		
	}
	
	@UiThread
	public void receiveImageCallback(ReceivesCachedImage callback, Drawable d, ImageResource ir) {
		callback.receiveImage(d, ir);
	}		
	
	/**
	 * Returns null when the image must be downloaded or is already being downloaded; the drawable
	 * then arrives through the callback on the UI thread.
	 */
	public Drawable getImageOrCallback(ImageResource imageResource, ReceivesCachedImage callback) {
		File imageFile = getLocalImageFile(imageResource.getImageForCurrentDPI());
		
		Date updatedAt = getUpdatedAt(imageResource);
		
		if (!imageFile.exists() || updatedAt == null || getFileDate(imageFile).before(updatedAt) || 
				currentlyDownloadingImages.contains(imageResource.getImageForCurrentDPI())) {		
			
			// Image has to be downloaded first ... return default image with callback
			getImageWithCallback(imageResource, callback);
			
			return null;
		} 
		
		return getImage(imageResource);	
	}
	
	/**
	 * Returns drawable image (default if error) based on ImageResource
	 */
	public Drawable getImage(ImageResource imageResource) {
		return _getImage(imageResource.getImageForCurrentDPI(), getUpdatedAt(imageResource), false, false);
	}
	
	public Drawable getImage(ImageResource imageResource, boolean avoidDefaultIcon) {
		return _getImage(imageResource.getImageForCurrentDPI(), getUpdatedAt(imageResource), false, avoidDefaultIcon);
	}

	public void preLoadImage(ImageResource imageResource) {
		_getImage(imageResource.getImageForCurrentDPI(), getUpdatedAt(imageResource), true, false);
	}
	
	/**
	 * The image is downloaded when the file is missing, updatedAt is null, or the file is older
	 * than updatedAt. Download errors are swallowed, so the result falls back to the default icon.
	 */
	private Drawable _getImage(String imageUrl, Date updatedAt, boolean preLoad, boolean avoidDefaultIcon) {
		File imageFile = getLocalImageFile(imageUrl);
		
		if (!imageFile.exists() || updatedAt == null || getFileDate(imageFile).before(updatedAt)) {
			// Image does not exist yet or is outdated
			
			// TODO: Intercept external / network errors and avoid NPE's everywhere			
			boolean claimed;
			synchronized (currentlyDownloadingImages) {
				claimed = !currentlyDownloadingImages.contains(imageUrl);
				if (claimed) {
					currentlyDownloadingImages.add(imageUrl);
				}
			}
			if (claimed) { // Check if the image is not currently being downloaded by another thread
				
				try {					 
					downloadAndSave(new URL(imageUrl), imageFile);
				} catch (Exception e) {
					imageFile.delete();
				}
				
				currentlyDownloadingImages.remove(imageUrl);
			}
		} 
		
		Drawable image = null;
		
		// Hold thread until image has been downloaded
		while (currentlyDownloadingImages.contains(imageUrl)) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		
		// Return via Drawable, only if not cache warm up call (`preLoad`)
		if (!preLoad) {
			image = Drawable.createFromPath(imageFile.getAbsolutePath());
		}		
		
		// Return default icon if something went wrong during downloading/processing
		if (image == null && !avoidDefaultIcon) {
			image = RecorridoApp.getInstance().getResources().getDrawable(R.drawable.default_operator);
		}
								
		return image;
	}
	
	public File getLocalImageFile(String imageUrl) {
		// The query string is dropped, so URLs differing only in query share one file. Chart URLs
		// keep it because the query defines the chart.
		String imageKey = String.valueOf(imageUrl.split("\\?")[0].hashCode());
		
		// Exception for Google Chart images
		if (imageUrl.contains("chart.googleapis.com")) {
			// Use complete URL as image key
			imageKey = String.valueOf(imageUrl.hashCode());
		}
				
		return new File(getCacheDir().getAbsolutePath() + "/" + imageKey);
	}
	
	private Date getUpdatedAt(ImageResource imageResource) {
		try {
			// A formatter is built per call because SimpleDateFormat is not safe to share across
			// threads, and this runs on background threads.
			SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			
			return isoDateFormat.parse(imageResource.getUpdatedAt());
		} catch (Exception e) {
			// A missing or unparseable date yields null, which forces a download.
			return null;
		}				
	}	
	
	private void downloadAndSave(URL url, File file) throws Exception {		
		int data = 0;
		
		// Any old copy is deleted before writing, and bytes are copied one at a time.
		if (file.exists()) {
			file.delete();
		}
				
		InputStream is = url.openStream();
		OutputStream os = new FileOutputStream(file.getAbsolutePath());
		
		try {
			// TODO: Use buffer size for better performance
			while (data != -1) {
				data = is.read();
				
				if (data != -1) {
					os.write(data);
				}
			}
		} finally {
			is.close();
			os.flush();
			os.close();
		}
	}
	
	private File getCacheDir() {
		// The external cache directory is null when external storage is unavailable, so the
		// internal cache directory is used instead.
		File cacheDir = RecorridoApp.getInstance().getExternalCacheDir();
		
		if (cacheDir == null) {
			cacheDir = RecorridoApp.getInstance().getCacheDir();
		}
		
		return cacheDir;		
	}
	
}
