/*
 * Shows the navigation layout and relabels its title on a language change. MainActivity creates
 * the instance kept in the static field below, and showFragment shows that instance for this tag.
 */
package ralleren.bsd.backseat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ralleren.bsd.backseat.R;
import ralleren.bsd.backseat.common.StaticDeclarations;

public class NavigationFragment extends Fragment {
    public static String TAG = "Navigation Screen";
    // The instance MainActivity shows, for screens that re-label it
    public static NavigationFragment navigationFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    public void updateAppLanguage() {
        // Nothing to relabel while the view does not exist.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.tvNavigationTitle)).setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.navigation_title));
        }
    }
}
