/*
 * Holds a list of travel tips loaded from the search_time_contents.json endpoint named in the
 * APICall annotation, and hands one of them out at random. Each TravelTip carries Spanish and
 * English versions of its header, body and footer. Its display getters pick a version by comparing
 * the app-wide current locale with the Spanish locale constant. The list getter creates an empty
 * list on first access when none was set, so isEmpty and getRandomTip never see a null list.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@APICall(value = "search_time_contents.json")
public class SearchTimeContents extends BaseDataModel implements DataModel {

    public class TravelTip implements DataModel {

        private long id;
        private String header, body, footer,url,header_en, body_en, footer_en;
        private CommonImages icons;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public String getHeader_en() {
            return header_en;
        }

        public void setHeader_en(String header_en) {
            this.header_en = header_en;
        }

        public String getBody_en() {
            return body_en;
        }

        public void setBody_en(String body_en) {
            this.body_en = body_en;
        }

        public String getFooter_en() {
            return footer_en;
        }

        public void setFooter_en(String footer_en) {
            this.footer_en = footer_en;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public CommonImages getIcons() {
            return icons;
        }

        public void setIcons(CommonImages icons) {
            this.icons = icons;
        }

        /**
         * Any locale other than the Spanish one falls back to the _en fields, so a tip with no
         * English text returns null here even when its Spanish text is set.
         */
        public String getDisplayHeader(){
            return RecorridoApp.currentLocale.equals(Constants.LOCALE_ES) ? getHeader() : getHeader_en();
        }

        public String getDisplayBody(){
            return RecorridoApp.currentLocale.equals(Constants.LOCALE_ES) ? getBody() : getBody_en();
        }

        public String getDisplayFooter(){
            return RecorridoApp.currentLocale.equals(Constants.LOCALE_ES) ? getFooter() : getFooter_en();
        }
    }

    private List<TravelTip> searchTimeContents;

    public List<TravelTip> getSearchTimeContents() {
        if( searchTimeContents == null ){
            searchTimeContents = new ArrayList<TravelTip>();
        }
        return searchTimeContents;
    }

    public void setSearchTimeContents(List<TravelTip> searchTime) {
        this.searchTimeContents = searchTime;
    }

    /**
     * Seeds a fresh Random with the current time on each call, then picks an index from 0 to size
     * minus 1; with three tips, nextInt(3) yields 0, 1 or 2. On an empty list nextInt(0) throws
     * IllegalArgumentException, so check isEmpty first.
     */
    public TravelTip getRandomTip() {
        Random random = new Random(System.currentTimeMillis());
        int rand = random.nextInt(getSearchTimeContents().size());
        return getSearchTimeContents().get(rand);
    }

    public boolean isEmpty() {
        return getSearchTimeContents().isEmpty();
    }

}
