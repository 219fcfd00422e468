/*
 * Shows the amount due and three tip choices, and writes the cash and credit amounts onto the trip
 * screen. Values come from StaticDeclarations and tripData, not from arguments. Those globals must
 * be set before the view is created, or setPaymentAmount and calculateTip must be called again
 * after they change.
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
import ralleren.bsd.backseat.activities.MainActivity;
import ralleren.bsd.backseat.classes.Utils;
import ralleren.bsd.backseat.common.StaticDeclarations;

import java.util.Locale;

public class TripPaymentFragment extends Fragment {
    public static String TAG = "Trip Payment Screen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trip_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both run on each view creation, so a newly shown screen has current amounts.
        setPaymentAmount();
        calculateTip();
    }

    private static String money(double amount) {
        // Locale.US keeps a dot as decimal separator whatever language the app shows; with symbol
        // $, 3.625 becomes $3.63.
        return String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, amount);
    }

    // Shows the amount due here and the cash and credit amounts on the trip screen
    public void setPaymentAmount() {
        // A total of 16.00 with 6.00 already paid leaves 10.00 due.
        double due = StaticDeclarations.TOTAL_FARE - StaticDeclarations.PAID_AMOUNT;
        // No trip means no surcharge, so cash and credit match.
        double surcharge = StaticDeclarations.tripData != null ? StaticDeclarations.tripData.getPaymentSurcharge() : 0;
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.tvAmountDue)).setText(money(due));
        }
        // Runs even when this screen has no view, so the trip screen's amounts update anyway.
        TripDetailFragment tripDetailFragment = MainActivity.getInstance() != null ? MainActivity.getInstance().tripDetailFragment : null;
        // The cash view is null until the trip screen's view exists.
        if (tripDetailFragment != null && tripDetailFragment.tvPayCashAmount != null) {
            tripDetailFragment.tvPayCashAmount.setText(money(due));
            tripDetailFragment.tvPayCreditAmount.setText(money(due + surcharge));
        }
    }

    // Shows the tip choices tip1..tip3 (percentages) on the fare, or on fare plus extras
    public void calculateTip() {
        if (getView() == null)
            return;
        // Empty or unparseable fare text counts as 0.
        double base = Utils.tryParseDouble(StaticDeclarations.FARE_UPDATE, 0);
        // By default extras are part of the base: fare 12.50 plus extras 2.00 gives 14.50, and 25%
        // of that is 3.625, shown as $3.63; fare only gives 12.50 and $3.13.
        if (!StaticDeclarations.CalculateTipByFareOnly)
            base += Utils.tryParseDouble(StaticDeclarations.EXTRA_UPDATE, 0);
        String[] tips = {StaticDeclarations.tip1, StaticDeclarations.tip2, StaticDeclarations.tip3};
        int[] tipViews = {R.id.tvTip1, R.id.tvTip2, R.id.tvTip3};
        for (int i = 0; i < tips.length; i++) {
            // The percent sign is stripped before parsing, so 25% gives 25; text that still fails
            // to parse gives a tip of 0, and the label keeps the original text before the amount.
            double tip = base * Utils.tryParseDouble(tips[i].replace("%", ""), 0) / 100;
            ((TextView) getView().findViewById(tipViews[i])).setText(tips[i] + " " + money(tip));
        }
    }

    public void updateAppLanguage() {
        // Does nothing while no view exists.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.tvAmountDueLbl)).setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.payment_amount_due));
        }
    }
}
