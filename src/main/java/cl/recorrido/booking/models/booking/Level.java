/*
 * Describes one level of a seat map: its schedule id, class names and seats laid out in rows. The
 * seat class star count is read lazily from the first row and cached, and both the display label
 * and the icon are chosen from it through the app's string and drawable resources.
 */
package cl.recorrido.booking.models.booking;

import android.graphics.drawable.Drawable;

import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.DataModel;

import java.util.ArrayList;
import java.util.List;

public class Level implements DataModel {

    /**
     * Transient, so it is not serialized and stays null unless setLevel is called.
     */
    private transient String level;
    private String busScheduleId;

    private List<String> level_klasses;
    private List<List<Seat>> seatMap;

    /**
     * -1 means not resolved yet; once a value is parsed it is kept, so later changes to the seat
     * map do not alter it.
     */
    private int seatClassStars = -1;

    public String getBusScheduleId() {
        return busScheduleId;
    }

    public void setBusScheduleId(String busScheduleId) {
        this.busScheduleId = busScheduleId;
    }

    public List<String> getLevel_klasses() {
        if (level_klasses == null) {
            level_klasses = new ArrayList<>();
        }
        return level_klasses;
    }

    public void setLevel_klasses(List<String> level_klasses) {
        this.level_klasses = level_klasses;
    }

    public List<List<Seat>> getSeatMap() {
        if (seatMap == null) {
            seatMap = new ArrayList<>();
        }
        return seatMap;
    }

    public void setSeatMap(List<List<Seat>> seatMap) {
        this.seatMap = seatMap;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Star counts 1 to 4 map to their own label; an unresolved value or any other count gives the
     * n_a label.
     */
    public String getSeatTypeName() {
        resolveSeatClassType();
        int labelId;
        switch (seatClassStars) {
            case 1: {
                labelId = R.string.class_premium;
                break;
            }
            case 2: {
                labelId = R.string.class_cama;
                break;
            }
            case 3: {
                labelId = R.string.class_semi;
                break;
            }
            case 4: {
                labelId = R.string.class_classic;
                break;
            }
            default: {
                labelId = R.string.n_a;
            }
        }
        return RecorridoApp.getInstance().getString(labelId);
    }



    /**
     * Counts 1 and 2 get their own icon, while 3 and any other value, unresolved included, use the
     * classic icon; active appends _active, and the drawable is looked up by that name in the app
     * package, so each name must exist there.
     */
    public Drawable getSeatTypeIconID(boolean active) {
        resolveSeatClassType();
        String iconName;
        switch (seatClassStars) {
            case 1: {
                iconName = "icono_premium";
                break;
            }
            case 2: {
                iconName = "icono_salon_cama";
                break;
            }
            case 3: {
                iconName = "icono_clasico";
                break;
            }
            default: {
                iconName = "icono_clasico";
            }
        }
        if (active) {
            iconName += "_active";
        }
        return RecorridoApp.getInstance().getResources().getDrawable(RecorridoApp.getInstance().getResources().getIdentifier(iconName,"drawable", RecorridoApp.getInstance().getPackageName()));
    }

    // Takes the class stars from the first seat of the first row that has them; stays unresolved otherwise.
    private void resolveSeatClassType() {
        if (seatClassStars < 0 && !getSeatMap().isEmpty()) {
            // Only row 0 is searched; a star value that is not a number makes parseInt throw
            // NumberFormatException.
            for (Seat seat : getSeatMap().get(0)) {
                if (seat.getSeatKlassStars() != null) {
                    seatClassStars = Integer.parseInt(seat.getSeatKlassStars());
                    return;
                }
            }
        }
    }


}
