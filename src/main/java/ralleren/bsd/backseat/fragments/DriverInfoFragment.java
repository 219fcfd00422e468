/*
 * Shows the driver details screen with the stored driver name, and relabels its heading when the
 * language changes. The name is read again each time the view is created, so a name stored later
 * shows on the next visit.
 */
package ralleren.bsd.backseat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ralleren.bsd.backseat.R;
import ralleren.bsd.backseat.classes.HeartBeatInfo;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticDeclarations;

public class DriverInfoFragment extends Fragment {
    public static String TAG = "Driver Info Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_driver_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null when neither driver key is stored, leaving the layout's own text; a stored picture
        // with no name sets an empty name.
        HeartBeatInfo heartBeatInfo = AppSharedPreferences.getHeartBeatInfo(requireContext());
        if (heartBeatInfo != null) {
            ((TextView) view.findViewById(R.id.tvDriverInfoName)).setText(heartBeatInfo.getDriverName());
        }
    }

    public void updateAppLanguage() {
        // Reads the label through APP_LANGUAGE_CONTEXT, which MainActivity.changeAppLanguage sets;
        // does nothing while the view does not exist.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.tvDriverInfoLbl)).setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.driver_info_driver_name));
        }
    }
}
