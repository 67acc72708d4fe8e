package cl.recorrido.booking;

import android.content.Intent;

import org.junit.Test;

import cl.recorrido.booking.wizard.WizardAct_;

import static org.junit.Assert.assertEquals;

/** S1: the launcher activity loads the data from the API and opens the first-run wizard. */
public class StartAppTest extends AppTest {

    @Test
    public void newUserReachesTheWizard() {
        Intent next = startApp();
        System.out.println("Start: SplashAct_ opened " + next.getComponent().getShortClassName());
        assertEquals(WizardAct_.class.getName(), next.getComponent().getClassName());
    }
}
