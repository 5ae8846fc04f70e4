/*
 * Runs ActivityMain under Robolectric with tablet screen qualifiers and checks the two-pane
 * layout, where FragmentHome stays in frameMenu while the chosen section fills frameContainer. The
 * tests follow that pairing through a click, a rotation from portrait to landscape and a second
 * start of the activity. They check the highlighted menu row by its ColorDrawable colour. The last
 * test also writes movements to two accounts and checks that the section follows the account
 * chosen in spinnerSelectedAccount.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class TabletTest {

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void landscapeKeepsHomeBesideTheSection() {
        ActivityMain activity = Run.start().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        assertTrue(manager.findFragmentById(R.id.frameMenu) instanceof FragmentHome);
        // In landscape a section click must fill frameContainer without taking FragmentHome out of
        // frameMenu, so both frames are checked after it.
        Run.click(activity, R.id.buttonMovementList);
        assertTrue(manager.findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
        assertTrue(manager.findFragmentById(R.id.frameMenu) instanceof FragmentHome);
        // The chosen row gets rgb(234, 165, 72) while another row keeps colour 0, fully
        // transparent; both casts need plain ColorDrawable backgrounds.
        int highlight = ((ColorDrawable) activity.findViewById(R.id.layoutMovementList).getBackground()).getColor();
        assertEquals(Color.rgb(234, 165, 72), highlight);
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.layoutAddIncome).getBackground()).getColor());
        // Tapping imageApp in this layout must leave the open section in frameContainer rather
        // than replace it.
        Run.click(activity, R.id.imageApp);
        assertTrue(manager.findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp-port")
    public void sectionOpenedInPortraitStaysOpenInLandscape() {
        ActivityController<ActivityMain> controller = Run.start();
        ActivityMain activity = controller.get();
        Run.click(activity, R.id.buttonMovementList);
        // setQualifiers switches the resources to landscape and configurationChange hands that
        // configuration to the live controller, so the section opened in portrait faces the
        // two-pane layout.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land");
        controller.configurationChange(activity.getResources().getConfiguration());
        Run.idle();
        FragmentManager manager = activity.getSupportFragmentManager();
        assertTrue(manager.findFragmentById(R.id.frameMenu) instanceof FragmentHome);
        assertTrue(manager.findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
        // isShown also requires every parent to be visible, so the section must not sit hidden in
        // landscape.
        assertTrue(manager.findFragmentById(R.id.frameContainer).getView().isShown());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void landscapeRestoresTheSectionAndFollowsTheAccounts() {
        // The licence and the PRO flag are set before any start; the section is then opened in a
        // first activity that is left running.
        new PurchaseManager(RuntimeEnvironment.getApplication()).setLicense(true);
        Functions functions = new Functions(RuntimeEnvironment.getApplication());
        functions.setScreenPRO(true);
        Run.click(Run.start().get(), R.id.buttonMovementList);
        // The movements are written after the first activity opened the section; the second start
        // must reopen FragmentMovementList with its row highlighted.
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.writeMovement("Cash", "Food", 20, "-", functions.getDate(), "");
        database.writeMovement("Card", "Food", 300, "-", functions.getDate(), "");
        ActivityMain activity = Run.start().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
        assertEquals(Color.rgb(234, 165, 72), ((ColorDrawable) activity.findViewById(R.id.layoutMovementList).getBackground()).getColor());
        // Position 1 of the account list must show only the 300 expense written to Card, so -300
        // appears and -20 does not.
        activity.findViewById(R.id.spinnerSelectedAccount).performClick();
        ((ListView) Run.dialog().findViewById(R.id.listView)).performItemClick(null, 1, 0);
        Run.idle();
        // Run.texts is joined with newlines so one contains call can search all text under
        // frameContainer.
        String section = String.join("\n", Run.texts(activity.findViewById(R.id.frameContainer)));
        assertTrue(section.contains("-300") && !section.contains("-20"));
        // Position 3 leads to a second list dialog; taking its first entry and pressing OK must
        // bring the 20 expense back into the section.
        activity.findViewById(R.id.spinnerSelectedAccount).performClick();
        ((ListView) Run.dialog().findViewById(R.id.listView)).performItemClick(null, 3, 0);
        Run.idle();
        ((ListView) Run.dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Run.clickInDialog(R.id.buttonOk);
        assertTrue(String.join("\n", Run.texts(activity.findViewById(R.id.frameContainer))).contains("-20"));
    }
}
