package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;

@RunWith(RobolectricTestRunner.class)
public class TabletTest {

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void landscapeKeepsHomeBesideTheSection() {
        ActivityMain activity = Run.start().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        assertTrue(manager.findFragmentById(R.id.frameMenu) instanceof FragmentHome);
        Run.click(activity, R.id.buttonMovementList);
        assertTrue(manager.findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
        assertTrue(manager.findFragmentById(R.id.frameMenu) instanceof FragmentHome);
        int highlight = ((ColorDrawable) activity.findViewById(R.id.layoutMovementList).getBackground()).getColor();
        assertEquals(Color.rgb(234, 165, 72), highlight);
        assertEquals(0, ((ColorDrawable) activity.findViewById(R.id.layoutAddIncome).getBackground()).getColor());
        Run.click(activity, R.id.imageApp);
        assertTrue(manager.findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp-port")
    public void sectionOpenedInPortraitStaysOpenInLandscape() {
        ActivityController<ActivityMain> controller = Run.start();
        ActivityMain activity = controller.get();
        Run.click(activity, R.id.buttonMovementList);
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land");
        controller.configurationChange(activity.getResources().getConfiguration());
        Run.idle();
        FragmentManager manager = activity.getSupportFragmentManager();
        assertTrue(manager.findFragmentById(R.id.frameMenu) instanceof FragmentHome);
        assertTrue(manager.findFragmentById(R.id.frameContainer) instanceof FragmentMovementList);
        assertTrue(manager.findFragmentById(R.id.frameContainer).getView().isShown());
    }
}
