/*
 * Shows a waiting screen while bus search results load, then hands the results to the operators
 * list. init starts everything once views are bound and busTravel, destinationCity and optionally
 * travelTip have been set. It shows weather or a travel tip, asks resultService to load results
 * with this fragment as the Updater, and shows either a bundled city image or a looping random
 * video clip. Results arrive through the Updater callbacks: processUpdate moves the progress bar
 * and processResult opens the next fragment. The MediaPlayer is owned here and released in
 * onDestroyView.
 */
package cl.recorrido.booking.search;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.BusTravel;
import cl.recorrido.booking.models.City;
import cl.recorrido.booking.models.DirectionsSearchResults;
import cl.recorrido.booking.models.SearchTimeContents;
import cl.recorrido.booking.models.WeatherForecast;
import cl.recorrido.booking.models.WeatherNow;
import cl.recorrido.booking.search.service.ResultsService;
import cl.recorrido.booking.search.stuff.SearchParam;
import cl.recorrido.booking.util.ui.CachedImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ProgressFragment extends BaseFragment implements ResultsService.Updater {

    private final String TAG = getClass().getName();

    /**
     * Copied from busTravel in init and passed both to the results load and to the next fragment,
     * so it must be set before loadProgress runs.
     */
    private String busTravelId;
    private BusTravel busTravel;
    private City destinationCity;
    private SearchTimeContents.TravelTip travelTip;

    String title;

    ProgressBar progressBar;

    //Weather
    TextView wtvDestinationCity;
    TextView wtvNow;
    TextView wtvWeatherNowTemp;
    TextView wivWeatherNowImage;

    TextView wtvDayOneWeather;
    TextView wtvDayTwoWeather;
    TextView wtvDayThreeWeather;
    TextView wtvDayFourWeather;

    TextView wtvDayOneTemp;
    TextView wtvDayTwoTemp;
    TextView wtvDayThreeTemp;
    TextView wtvDayFourTemp;

    TextView wtvDayOneTitle;
    TextView wtvDayTwoTitle;
    TextView wtvDayThreeTitle;
    TextView wtvDayFourTitle;

    /**
     * Sized for four forecast days; init replaces these with the bound views, so they only point
     * at real views after view binding and init.
     */
    private TextView[] dayTitles = new TextView[4];
    private TextView[] dayWeathers = new TextView[4];
    private TextView[] dayTemps = new TextView[4];

    SurfaceView videoPreview;
    ImageView destinationCityImage;

    TextView tvTipHdr;
    TextView tvTiptxt;
    TextView tvTipFooter;
    CachedImageView ivTipImage;

    LinearLayout weatherLayout;
    RelativeLayout travelTipLayout;

    public ResultsService resultService;
    public SearchParam searchParam;

    /**
     * Asset paths formatted with a clip name or a destination city id; a city without a matching
     * image asset falls back to the video.
     */
    private static final String VIDEO_FILENAME = "media/%s.mp4";
    private static final String BG_IMAGE_FILENAME = "media/cities-images/%s.jpg";
    private SurfaceHolder holder;
    /**
     * Created in initPlayer, looped by its completion listener, and released and cleared in
     * onDestroyView so a later view never reuses a released player.
     */
    private MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        getBaseActivity().tuneToolbar(true);
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroyView();
    }

    /**
     * Must run after views are bound, since it builds the day arrays from the view fields and
     * starts code that writes to them; busTravel and destinationCity must be set beforehand or the
     * early lines throw.
     */
    public void init() {
        initToolbar(title);

        busTravelId = busTravel.getId();

        dayTitles = new TextView[]{wtvDayOneTitle, wtvDayTwoTitle, wtvDayThreeTitle, wtvDayFourTitle};
        dayWeathers = new TextView[]{wtvDayOneWeather, wtvDayTwoWeather, wtvDayThreeWeather, wtvDayFourWeather};
        dayTemps = new TextView[]{wtvDayOneTemp, wtvDayTwoTemp, wtvDayThreeTemp, wtvDayFourTemp};

        // Content is chosen first, the bar is reset to zero, then the results load starts, then
        // the background; the city image wins and the video starts only when no image asset opens.
        showAnyScreenSaver();
        processUpdate(0);
        loadProgress();
        AssetFileDescriptor firstDescriptor = getBGImageFD();
        if (firstDescriptor != null) {
            setCityBGImage(firstDescriptor);
        } else {
            initPlayer();
        }
    }

    protected void loadProgress() {
        resultService.progressLoadSearchResults(busTravelId, this);
    }

    @Override
    public boolean processUpdate(int progress) {
        updateProgress(progress);
        return isForget;
    }

    @Override
    public void processResult(DirectionsSearchResults result) {
        // A null result is swapped for an empty one so the next screen always receives an object.
        if (result == null) result = new DirectionsSearchResults();
        openResult(result);
    }

    protected void updateProgress(int progress) {
        // Skipped while the fragment is not visible, so updates arriving after it leaves the
        // screen do not touch the bar.
        if (isVisible()) progressBar.setProgress(progress);
    }

    /**
     * Builds the operators list for the outbound leg; when the inherited isVisible flag is false
     * the new fragment is kept in waitingFragment instead of replacing the root.
     */
    protected void openResult(DirectionsSearchResults result) {
        BusOperatorsFragment fragment = new BusOperatorsFragment_();
        fragment.setBusTravelId(busTravelId);
        fragment.setDirection("outbound");
        fragment.setDirectionsSearchResults(result);
        fragment.setCountSearch(true);
        fragment.setFirstSearch(RecorridoApp.isFirstSearch());
        if (isVisible) {
            replaceRootFragment(fragment);
        } else {
            waitingFragment = fragment;
        }
    }

    public void setBusTravelProgress(BusTravel busTravel) {
        this.busTravel = busTravel;
    }

    public void setDestinationCity(City destinationCity) {
        this.destinationCity = destinationCity;
    }

    public SearchTimeContents.TravelTip getTravelTip() {
        return travelTip;
    }

    public void setTravelTip(SearchTimeContents.TravelTip travelTip) {
        this.travelTip = travelTip;
    }

    /**
     * Expects travelTip to be non-null; showAnyScreenSaver only calls this when a tip is set.
     */
    protected void renderTravelTip() {
        tvTipHdr.setText(travelTip.getDisplayHeader());
        tvTipFooter.setText(travelTip.getDisplayFooter());
        tvTiptxt.setText(travelTip.getDisplayBody());
        ivTipImage.setImageResource(travelTip.getIcons());
        travelTipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fills current conditions and the forecast days; any exception along the way is swallowed by
     * the outer catch, and weatherLayout becomes visible only if every step succeeds.
     */
    protected void renderWeather(City destinationCity) {
        try {
            WeatherNow weatherNow = destinationCity.getWeather().getNow();
            List<WeatherForecast> weatherForecastList = destinationCity.getWeather().getForecast();
            wtvDestinationCity.setText(getString(R.string.srch_prgs_destination_city_weather, destinationCity.getName()));
            wtvWeatherNowTemp.setText(getString(R.string.temp_sign, weatherNow.getTempRounded()));
            wtvDestinationCity.setVisibility(View.VISIBLE);
            wtvNow.setVisibility(View.VISIBLE);
            String img;
            if (weatherNow != null) {
                img = weatherNow.getResCode();
                // Weather codes name string resources looked up by name at run time; a code with
                // no matching resource gives id 0, getString then throws, and rendering stops.
                int resID = getResources().getIdentifier(img, "string", getActivity().getPackageName());
                String productName = getResources().getString(resID);
                wivWeatherNowImage.setText(productName);
            }
            for (int i = 0; i < weatherForecastList.size(); i++) {
                WeatherForecast weatherForecast = weatherForecastList.get(i);
                img = weatherForecast.getResCode();
                int resID = getResources().getIdentifier(img, "string", getActivity().getPackageName());
                String productName = getResources().getString(resID);
                // Keeps only the first ten characters, the yyyy-MM-dd part parsed below; delete
                // clamps its end to the string length, so strings shorter than 25 characters still
                // work.
                StringBuffer date = new StringBuffer(weatherForecast.getDate());
                date.delete(10, 25);
                String dateStr = date.toString();
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                Date dteDate = null;
                try {
                    dteDate = originalFormat.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Formats the parsed date as the full weekday name in the app's current locale.
                DateFormat outputDayName = new SimpleDateFormat("EEEE", RecorridoApp.currentLocale);
                String dayName = outputDayName.format(dteDate);

                // Each array holds four views, so forecast index i fills the i-th day column.
                dayWeathers[i].setText(productName);
                dayTitles[i].setText(dayName);
                dayTemps[i].setText(getString(R.string.temp_sign, weatherForecast.getHighRounded()));
            }
            weatherLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only while visible and attached; the video draws on videoPreview's surface, and on each
     * completion the player is stopped, reset and loaded with a newly chosen clip, so playback
     * loops through random clips.
     */
    protected void initPlayer() {
        if (isVisible() && !isDetached()) {
            holder = videoPreview.getHolder();
            player = new MediaPlayer();
            try {
                player.setDisplay(holder);
                takeClipFromAssets(player);
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.stop();
                        player.reset();
                        takeClipFromAssets(player);
                        player.start();
                    }
                });
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Opens the clip from assets, passes its offset and length to the player and prepares
     * synchronously; errors are logged and the descriptor is closed in every case. When the
     * fragment is not added it returns null without touching the player.
     */
    private MediaPlayer takeClipFromAssets(MediaPlayer player) {
        if (isAdded()) {
            AssetFileDescriptor clip = null;
            try {
                clip = getActivity().getAssets().openFd(String.format(VIDEO_FILENAME, anyClip()));
                player.setDataSource(clip.getFileDescriptor(), clip.getStartOffset(), clip.getLength());
                player.prepare();
            } catch (IllegalArgumentException e) {
                Log.e(ProgressFragment.class.getName(), e.getMessage(), e);
            } catch (IllegalStateException e) {
                Log.e(ProgressFragment.class.getName(), e.getMessage(), e);
            } catch (IOException e) {
                Log.e(ProgressFragment.class.getName(), e.getMessage(), e);
            } finally {
                if (clip != null) {
                    try {
                        clip.close();
                    } catch (IOException e) {
                    }
                }
            }
            return player;
        }
        return null;
    }

    /**
     * nextInt(4) yields 0 to 3, one per name; for example 2 picks Clip3, giving the asset path
     * media/Clip3.mp4. The same clip can be picked twice in a row.
     */
    private String anyClip() {
        String[] clip_list = {"Clip1", "Clip2", "Clip3", "Clip4"};
        Random random = new Random();
        int value = random.nextInt(4);
        return clip_list[value];
    }

    /**
     * With complete weather and a tip, a random draw picks weather (0) or tip (1); complete
     * weather and no tip gives weather; no complete weather and no tip gives -1, showing neither;
     * a tip without complete weather gives the tip.
     */
    private void showAnyScreenSaver() {
        int flag;
        if (destinationCity.getWeather() != null && destinationCity.getWeather().isComplited() && travelTip != null) {
            Random random = new Random();
            flag = random.nextInt(2);// 0 = weather and 1 = travel tip
        } else if (destinationCity.getWeather() != null && destinationCity.getWeather().isComplited() && travelTip == null) {
            flag = 0;
        } else if (destinationCity.getWeather() != null && destinationCity.getWeather().isComplited()
                || travelTip == null) {
            flag = -1;
        } else {
            flag = 1;
        }
        if (flag == 0) {
            renderWeather(destinationCity);
        } else if (flag == 1) {
            renderTravelTip();
        }
    }

    /**
     * Returns null when the city image asset cannot be opened; init uses that to switch to the
     * video.
     */
    private AssetFileDescriptor getBGImageFD() {
        AssetFileDescriptor descriptor = null;
        try {
            descriptor = getActivity().getAssets().openFd(String.format(BG_IMAGE_FILENAME, destinationCity.getId()));
        } catch (IOException e) {
        }
        return descriptor;
    }

    /**
     * Decodes and shows the image, falling back to the video on an IOException; both the stream
     * and the descriptor are closed whether decoding worked or not.
     */
    private void setCityBGImage(AssetFileDescriptor descriptor) {
        InputStream stream = null;
        try {
            stream = descriptor.createInputStream();
            Drawable image = Drawable.createFromStream(stream, null);
            destinationCityImage.setImageDrawable(image);
            destinationCityImage.setVisibility(View.VISIBLE);
        } catch (IOException e) {
            initPlayer();
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
            }
            try {
                descriptor.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public String getBackstackPoint() {
        return "backstack_search_form";
    }

    @Override
    public String getFragmentBackstack() {
        return "backstack_search_form";
    }

}
