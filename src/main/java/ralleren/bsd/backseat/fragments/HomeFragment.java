/*
 * Inflates the home layout for MainActivity's lower pane, the screen the app starts on and the one
 * showFragment falls back to; it has no language update.
 */
package ralleren.bsd.backseat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ralleren.bsd.backseat.R;

public class HomeFragment extends Fragment {
    public static String TAG = "Home Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
