/*
 * Wraps the list of promotion infos for the promotion_infos.json endpoint and finds one by its
 * numeric id.
 */
package cl.recorrido.booking.models.promotion;

import cl.recorrido.booking.annotations.APICall;
import cl.recorrido.booking.models.BaseDataModel;
import cl.recorrido.booking.models.DataModel;
import cl.recorrido.booking.util.Utils;

import java.util.ArrayList;
import java.util.List;

@APICall(value = "promotion_infos.json")
public class PromotionInfos extends BaseDataModel implements DataModel {

    private List<PromotionInfo> promotionInfos;

    /**
     * Replaces a null list with an empty one and keeps it, so a model whose list was never set
     * still iterates without a null check.
     */
    public List<PromotionInfo> getPromotionInfos() {
        if (promotionInfos == null) {
            promotionInfos = new ArrayList<>();
        }
        return promotionInfos;
    }

    public void setPromotionInfos(List<PromotionInfo> promotionInfos) {
        this.promotionInfos = promotionInfos;
    }

    /**
     * Hands the non-null list to Utils.listSearchId; that method decides what comes back when no
     * id matches.
     */
    public PromotionInfo getPromotionInfoById(long promotionInfoId) {
        return Utils.listSearchId(getPromotionInfos(), promotionInfoId);
    }
}
