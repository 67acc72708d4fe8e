/*
 * Fills a user points screen. setPoints shows the avatar bitmap or a fallback drawable, the first
 * name and the point count. It also sets a bar to the percentage of the minimum cashable points,
 * capped at 100. Once the bar has a width, a marker showing that percentage is placed over it, and
 * setPoints ends with loadUserBg. The view fields and userInfo are filled by PointsFragment_, so
 * setPoints needs its views bound first.
 */
package cl.recorrido.booking.userpoints;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cl.recorrido.booking.BaseFragment;
import cl.recorrido.booking.R;
import cl.recorrido.booking.RecorridoApp;
import cl.recorrido.booking.models.Points;
import cl.recorrido.booking.models.UserInfo;
import cl.recorrido.booking.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class PointsFragment extends BaseFragment {
    private static int PROGRESS_BAR_LEFT_PADDING = 20;
    /**
     * Resolved once, when the class loads, so the app instance must already exist; loadUserBg
     * reads the header image from this path.
     */
    private static File userBgFile = new File(RecorridoApp.getInstance().getFilesDir().getAbsolutePath()
            + "/userbg.png");

    CircleImageView profilePicture;

    ImageView profileBackgroundPicture;

    TextView userName;

    TextView currentPoints;

    ProgressBar currentPointsBar;

    FrameLayout currentPointsMarker;

    public UserInfo userInfo;

    public void setPoints(final Points points) {
        if (userInfo.getProfile().getAvatar() != null) {
            profilePicture.setImageBitmap(userInfo.getAvatarBitmap());
        } else {
            profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.chauffeur));
        }

        userName.setText(userInfo.getProfile().getFirstName());

        String sPointsCounter = String.valueOf(points.getCounter());

        currentPoints.setText(getString(R.string.current_points, sPointsCounter));
        // Float division keeps the fraction: 150 of 200 points gives 0.75 * 100 = 75. A minimum of
        // 0 gives Infinity, which rounds to Integer.MAX_VALUE and is capped below. Zero of zero
        // gives NaN, which rounds to 0.
        int progress = Math.round(points.getCounter() / (float)points.getMinimumCashablePoints() * 100);

        // For example, 300 of 200 points gives 150, which is shown as 100.
        if (progress > 100) {
            progress = 100;
        }

        currentPointsBar.setProgress(progress);

        // The Runnable below can only capture an effectively final copy of the clamped value.
        final int progressFinal = progress;
        // Position the marker once the bar has been laid out and its width is known
        currentPointsBar.post(new Runnable() {
            @Override
            public void run() {
                currentPointsMarker.setVisibility(View.VISIBLE);
                // Multiplying before dividing keeps integer precision: an 800 px bar at 75 gives
                // 600, then the 20 dp left padding is added in pixels.
                int newX = ((currentPointsBar.getWidth() * progressFinal / 100)
                                + Utils.dpToPx(PROGRESS_BAR_LEFT_PADDING));

                TextView pointsMarkerText = currentPointsMarker.findViewById(R.id.current_status_points_marker_text);

                pointsMarkerText.setText(progressFinal + "%");
                currentPointsMarker.setX(newX);

            }
        });

        loadUserBg();
    }

    public void loadUserBg() {
        // Uses the saved image file when it exists, otherwise the bundled header drawable.
        if (userBgFile.exists()) {
            profileBackgroundPicture.setImageDrawable(Drawable.createFromPath(userBgFile.getAbsolutePath()));
        } else {
            profileBackgroundPicture.setImageDrawable(getBaseActivity().getResources().getDrawable(R.drawable.my_profile_header));
        }
    }
}
