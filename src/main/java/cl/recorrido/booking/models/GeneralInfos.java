/*
 * Carries the update stamps returned by infos/general_infos.json, seven strings, one for each
 * content area. Each value is kept exactly as received and never parsed here. Any comparison or
 * conversion to a date is therefore left to the caller, and a field that was missing from the
 * response reads as null.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall("infos/general_infos.json")
public class GeneralInfos extends BaseDataModel implements DataModel {

    /**
     * Every stamp is a plain String, so its format is whatever the response holds and no
     * validation happens on set.
     */
    private String busOperatorsUpdatedAt;
    private String countriesUpdatedAt;
    private String termsAndConditionsUpdatedAt;
    private String nationalitiesUpdatedAt;
    private String faqUpdatedAt;
    private String searchTimeContentsUpdatedAt;
    private String promotionInfosUpdatedAt;

    /**
     * All seven getters and setters store and return the value unchanged, with no lazy default and
     * no trimming.
     */
    public String getBusOperatorsUpdatedAt() {
        return busOperatorsUpdatedAt;
    }

    public void setBusOperatorsUpdatedAt(String busOperatorsUpdatedAt) {
        this.busOperatorsUpdatedAt = busOperatorsUpdatedAt;
    }

    public String getCountriesUpdatedAt() {
        return countriesUpdatedAt;
    }

    public void setCountriesUpdatedAt(String countriesUpdatedAt) {
        this.countriesUpdatedAt = countriesUpdatedAt;
    }

    public String getTermsAndConditionsUpdatedAt() {
        return termsAndConditionsUpdatedAt;
    }

    public void setTermsAndConditionsUpdatedAt(String termsAndConditionsUpdatedAt) {
        this.termsAndConditionsUpdatedAt = termsAndConditionsUpdatedAt;
    }

    public String getNationalitiesUpdatedAt() {
        return nationalitiesUpdatedAt;
    }

    public void setNationalitiesUpdatedAt(String nationalitiesUpdatedAt) {
        this.nationalitiesUpdatedAt = nationalitiesUpdatedAt;
    }

    public String getFaqUpdatedAt() {
        return faqUpdatedAt;
    }

    public void setFaqUpdatedAt(String faqUpdatedAt) {
        this.faqUpdatedAt = faqUpdatedAt;
    }

    public String getSearchTimeContentsUpdatedAt() {
        return searchTimeContentsUpdatedAt;
    }

    public void setSearchTimeContentsUpdatedAt(String searchTimeContentsUpdatedAt) {
        this.searchTimeContentsUpdatedAt = searchTimeContentsUpdatedAt;
    }

    public String getPromotionInfosUpdatedAt() {
        return promotionInfosUpdatedAt;
    }

    public void setPromotionInfosUpdatedAt(String promotionInfosUpdatedAt) {
        this.promotionInfosUpdatedAt = promotionInfosUpdatedAt;
    }
}
