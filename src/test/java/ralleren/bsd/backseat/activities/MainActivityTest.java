/*
 * Checks that the launcher intent resolves to MainActivity, and that launching it shows the trip
 * screen beside the home screen, with English labels and a zero total.
 */
package ralleren.bsd.backseat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralleren.bsd.backseat.R;
import ralleren.bsd.backseat.common.StaticDeclarations;
import ralleren.bsd.backseat.fragments.HomeFragment;
import ralleren.bsd.backseat.fragments.TripDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTripDetailBesideHome() {
        // The same intent a device launcher sends, limited to this package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ralleren.bsd.backseat");
        // Resolving through the package manager checks the manifest's launcher filter, not just
        // the class.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TripDetailFragment.TAG));
        View tripScreen = activity.tripDetailFragment.requireView();
        assertTrue(tripScreen.isShown());
        // Labels come from the default English resources, since no language is stored.
        assertEquals("Fare Summary", ((TextView) tripScreen.findViewById(R.id.tvTripSummaryLbl)).getText().toString());
        assertEquals("See More", ((TextView) tripScreen.findViewById(R.id.btnSeeMore)).getText().toString());
        // No trip data yet, so the total shows $0.00.
        assertEquals("$0.00", ((TextView) tripScreen.findViewById(R.id.tvTripDetailTotal_value)).getText().toString());
        // onCreate's showFragment call records the home tag.
        assertEquals(HomeFragment.TAG, StaticDeclarations.fragmentInView);
        assertTrue(activity.homeFragment.requireView().isShown());
    }
}
