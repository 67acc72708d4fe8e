/*
 * Status of a running search, read from search_progresses/%s.json, held as one string that is read
 * either as a completion word or as a number.
 */
package cl.recorrido.booking.models;

import cl.recorrido.booking.annotations.APICall;

@APICall("search_progresses/%s.json")
public class Progress extends BaseDataModel implements DataModel {

    public static final String COMPLETE = "complete";

    private String progressStatus;

    public String getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(String progressStatus) {
        this.progressStatus = progressStatus;
    }

    public boolean isComplete() {
        // The constant is the receiver, so a null status gives false instead of throwing;
        // "COMPLETE" also matches.
        return COMPLETE.equalsIgnoreCase(progressStatus);
    }

    /**
     * "40" gives 40. "complete", a blank status and null all give 0, because Integer.parseInt
     * throws NumberFormatException for each of them.
     */
    public int getProgress() {
        int progress = 0;
        try {
            progress = Integer.parseInt(getProgressStatus());
        } catch (NumberFormatException nfe) {
            // Ignoring
        }
        return progress;
    }
}
