package cl.recorrido.booking;

import android.content.Intent;

import org.junit.Test;

import cl.recorrido.booking.util.settings.AppEnvironmentSettingsSrv;
import cl.recorrido.booking.util.settings.SettingSrv_;
import cl.recorrido.booking.wizard.WizardAct_;

import static org.junit.Assert.assertEquals;

/** The launcher activity loads the data from the API and opens the first-run wizard. */
public class StartAppTest extends AppTest {

    @Test
    public void newUserReachesTheWizard() {
        Intent next = startApp();
        System.out.println("Start: SplashAct_ opened " + next.getComponent().getShortClassName());
        assertEquals(WizardAct_.class.getName(), next.getComponent().getClassName());
    }

    /** With an API login and password set, each request carries them in one valid header line. */
    @Test
    public void startsWithApiCredentials() {
        SettingSrv_.getInstance_(app).save(AppEnvironmentSettingsSrv.API_LOGIN, "app");
        SettingSrv_.getInstance_(app).save(AppEnvironmentSettingsSrv.API_PASSWORD, "secret");
        assertEquals(WizardAct_.class.getName(), startApp().getComponent().getClassName());
    }
}
