/*
 * Describes a promotion with its images and an English header and body. The id carries the
 * SearchableID annotation and has no getter.
 */
package cl.recorrido.booking.models.promotion;

import cl.recorrido.booking.annotations.SearchableID;
import cl.recorrido.booking.models.CommonImages;
import cl.recorrido.booking.models.DataModel;

public class PromotionInfo implements DataModel {

    @SearchableID
    private long id;

    private CommonImages images;

    private String headerEn;

    private String bodyEn;

    public CommonImages getImages() {
        return images;
    }

    public String getHeaderEn() {
        return headerEn;
    }

    public String getBodyEn() {
        return bodyEn;
    }
}
