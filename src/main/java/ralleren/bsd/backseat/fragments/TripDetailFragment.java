/*
 * Shows the rider's trip screen: driver name and photo, fare, extras, tip, total, minimum or flat
 * fare, and a QR code that links to trip payment. Most of its data comes from shared static state
 * in StaticDeclarations and from MainActivity fields. onViewCreated binds views and listeners
 * through initializeUXVariables. onResume and the public updateTripDetail then reconcile the
 * amounts, repaint the rows and rebuild the QR code, with updateTripDetail posting its work onto
 * the UI thread. Taps and long presses both go to guiEvents, where the accessibility flag decides
 * whether a press acts or is spoken aloud; a language panel relabels this and the visible
 * fragment, and a dialog collects an email or phone number for sharing the trip link.
 */
package ralleren.bsd.backseat.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.WriterException;

import ralleren.bsd.backseat.R;
import ralleren.bsd.backseat.activities.MainActivity;
import ralleren.bsd.backseat.classes.HeartBeatInfo;
import ralleren.bsd.backseat.classes.Utils;
import ralleren.bsd.backseat.common.AppConstants;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses;
import ralleren.bsd.backseat.common.StaticDeclarations;
import ralleren.bsd.backseat.common.StaticFunctions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TripDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Tag name for this screen. The other fragments' TAG values are compared with
     * StaticDeclarations.fragmentInView throughout this class to decide layout and behaviour.
     */
    public static String TAG = "Trip Detail Screen";

    /**
     * Public view fields. rlDriverLayout and rlTripSummary are repositioned when the screen
     * resumes or the language panel opens. rlPayment is shown only for a surcharged trip while the
     * payment fragment is in view.
     */
    public RelativeLayout rlDriverLayout, rlTripSummary, rlPayment;
    public RelativeLayout rlChangeLanguage;
    public TextView tvDriverName,tvExtraVal;
    public TextView tvFareVal, tvTipVal, tvTotalVal, tvTripDetailMinFlatFareVal;
    public Button btnSeeMore, btnCheckCardBal, btnEmailText, btnShareLocation;
    public TextView tvPayCashAmount, tvPayCreditAmount;
    public TextView tvTripDetailBalDueVal, tvTripDetailBalDueLbl, tvTripDetailAmountPaidLbl, tvTripDetailAmountPaidVal,
            tvTripDetailInquiryResponse;
    /**
     * Assigned only in onResume and used by the dialog buttons to hide the keyboard, so the
     * email/text dialog depends on onResume having run first.
     */
    private InputMethodManager inputMethodManager;
    private ImageView iv_driver_snap, ivQRC, ivLanguageConverter;
    private TextView tvTripDetailMinFlatFareLbl;

    private RadioButton radioButtonSpanish, radioButtonEnglish;
    private RadioGroup radioLanguageGroup;
    /**
     * Language code picked from the radio group, either "es" or "en". It keeps its previous value
     * when a button's text matches neither.
     */
    private String languageToChange;
    /**
     * Set when the picked language differs from the stored one, and cleared again once every
     * visible screen has been relabelled.
     */
    private boolean restartApp = false;
    /**
     * Decides whether OK in the email/text dialog also posts a tracking-link request. It is set by
     * the share-location button, cleared by the email button, and cleared again after posting.
     */
    private boolean isShareMyLocation = false;
    private TextView tvTripSummaryLbl, tvTripDetailFareLbl, tvTripDetailExtrasLbl, tvTripDetailTipLbl, tvTripDetailTotalLbl;
    /**
     * Last QR bitmap built by generateQRC. The click-to-pay handler reads it at tap time, so it
     * stays null until a QR has been encoded successfully.
     */
    private Bitmap bitmapQRC;
    private LinearLayout llClickToPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tripdetail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Any exception while binding views is written to the log file and shown as a long toast
        // instead of crashing. Fields not reached before the failure stay null.
        try {
            super.onViewCreated(view, savedInstanceState);
            initializeUXVariables(view);
        } catch (Exception ex) {
            String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":onViewCreated] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
            StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (getActivity() != null) {
                // Relabelling runs first because updateAppLanguage ends by calling
                // updateTripDetail. The amounts are therefore refreshed before the visibility
                // rules below run.
                updateAppLanguage();
                //when true turn on speaker else let it be the current status
                if (!StaticDeclarations.audioManager.isWiredHeadsetOn() ||
                        (StaticDeclarations.IS_SWIPER_READY && !StaticDeclarations.isBatteryCheckCall)) {
                    // With a wired headset plugged in, the speaker is still forced on when the
                    // swiper is ready and this is not a battery-check call.
                    StaticFunctions.setLoudSpeaker(true);
                }

                // Keeps the soft keyboard hidden whenever this screen comes back to the front.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Publishes the hosting activity as the app-wide context that other static helpers
                // read.
                StaticDeclarations.GLOBAL_CONTEXT = getActivity();

                if (StaticDeclarations.SDShowLanguageChangeOption) {
                    ivLanguageConverter.setVisibility(View.VISIBLE);
                } else {
                    ivLanguageConverter.setVisibility(View.GONE);
                }

                // When MainActivity.isMeterON is 2, the balance-due and amount-paid rows replace
                // the inquiry response. For any other value those four views are hidden.
                if (((MainActivity) getActivity()).isMeterON == 2) {
                    tvTripDetailInquiryResponse.setVisibility(View.GONE);
                    tvTripDetailBalDueLbl.setVisibility(View.VISIBLE);
                    tvTripDetailBalDueVal.setVisibility(View.VISIBLE);
                    tvTripDetailAmountPaidLbl.setVisibility(View.VISIBLE);
                    tvTripDetailAmountPaidVal.setVisibility(View.VISIBLE);
                } else {
                    tvTripDetailBalDueLbl.setVisibility(View.GONE);
                    tvTripDetailBalDueVal.setVisibility(View.GONE);
                    tvTripDetailAmountPaidLbl.setVisibility(View.GONE);
                    tvTripDetailAmountPaidVal.setVisibility(View.GONE);
                }

                // Unless the payment fragment is in view, the driver block is shown and the
                // summary is anchored below it. The new LayoutParams replace any earlier rule,
                // such as the BELOW rlChangeLanguage rule set when the language panel opens.
                if (!StaticDeclarations.fragmentInView.equals(TripPaymentFragment.TAG)) {
                    rlDriverLayout.setVisibility(View.VISIBLE);

                    //Enable and align trip summary below driver info
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.BELOW, R.id.rlTripDetailDriverLayout);
                    rlTripSummary.setLayoutParams(params);
                }
                // Copies the trip's tip into the global TIP, which the tip watcher, generateQRC
                // and the total calculation read.
                if (StaticDeclarations.tripData != null)
                    StaticDeclarations.TIP = StaticDeclarations.tripData.getCurrentTip();

                if (StaticDeclarations.tripData != null) {
                    // A positive card balance hides the check-balance button with INVISIBLE, so
                    // the button keeps its space in the layout.
                    if (StaticDeclarations.tripData.getCardBalance() > 0) {
                        btnCheckCardBal.setVisibility(View.INVISIBLE);
                    }
                }

                if (getActivity() != null) {
                    // Lets the payment fragment recompute its amount from the refreshed globals,
                    // if that fragment has been created.
                    if (((MainActivity) getActivity()).tripPaymentFragment != null) {
                        ((MainActivity) getActivity()).tripPaymentFragment.setPaymentAmount();
                    }
                }

                // The inquiry text is shown only off the payment screen, when isMeterON is not 2,
                // a trip exists and INQUIRY_RESPONSE is longer than two characters. A
                // two-character response stays hidden.
                if (!StaticDeclarations.fragmentInView.equalsIgnoreCase(TripPaymentFragment.TAG) && ((MainActivity) getActivity()).isMeterON != 2) {
                    if (StaticDeclarations.tripData != null && StaticDeclarations.INQUIRY_RESPONSE.length() > 2) {
                        tvTripDetailInquiryResponse.setVisibility(View.VISIBLE);
                        tvTripDetailInquiryResponse.setText(StaticDeclarations.INQUIRY_RESPONSE);
                    } else {
                        tvTripDetailInquiryResponse.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without an activity nothing is touched; the orphan state is only logged and
                // toasted.
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
                StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":onResume] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
            StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Relabels the app before any view exists. A context that is not a MainActivity throws
        // ClassCastException, which is logged here but not shown as a toast.
        try {
            super.onAttach(context);
            ((MainActivity) context).changeAppLanguage();
        } catch (Exception ex) {
            String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":onAttach] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Binds every view first and only then wires the listeners and watchers, because they
     * dereference these fields. All work is skipped when no activity is attached.
     */
    private void initializeUXVariables(View view) {
        if (getActivity() != null) {
            try {
                rlDriverLayout = view.findViewById(R.id.rlTripDetailDriverLayout);
                rlTripSummary = view.findViewById(R.id.rltripSummary);
                rlPayment = view.findViewById(R.id.payment_relative);
                tvTripSummaryLbl = view.findViewById(R.id.tvTripSummaryLbl);
                tvTripDetailFareLbl = view.findViewById(R.id.tvTripDetailFare_lbl);
                tvTripDetailMinFlatFareLbl = view.findViewById(R.id.tvTripDetailMinFlatFare_lbl);
                tvTripDetailExtrasLbl = view.findViewById(R.id.tvTripDetailExtras_lbl);
                tvPayCashAmount = view.findViewById(R.id.tv_pay_cash_amount);
                tvPayCreditAmount = view.findViewById(R.id.tv_pay_credit_amount);
                tvTripDetailTipLbl = view.findViewById(R.id.tvTripDetailTip_lbl);
                tvTripDetailTotalLbl = view.findViewById(R.id.tvTripDetailTotal_lbl);
                tvTripDetailAmountPaidLbl = view.findViewById(R.id.tvTripDetailAmountPaid_lbl);
                tvTripDetailInquiryResponse = view.findViewById(R.id.tvTripDetailInquiryResponse);
                tvTripDetailBalDueLbl = view.findViewById(R.id.tvTripDetailBalDue_lbl);

                rlChangeLanguage = view.findViewById(R.id.rlChangeLanguage);
                radioLanguageGroup = view.findViewById(R.id.radioGroupLanguage);

                radioButtonSpanish = view.findViewById(R.id.rbSpanish);
                radioButtonEnglish = view.findViewById(R.id.rbEnglish);
                ivLanguageConverter = view.findViewById(R.id.ivLanguageConverter);

                iv_driver_snap = view.findViewById(R.id.iv_driver_snap);
                tvDriverName = view.findViewById(R.id.tvTripDetailDriverName);
                btnSeeMore = view.findViewById(R.id.btnSeeMore);
                btnCheckCardBal = view.findViewById(R.id.btn_check_card_balance);
                btnEmailText = view.findViewById(R.id.btn_email_text);
                btnShareLocation = view.findViewById(R.id.btn_share_location);
                tvFareVal = view.findViewById(R.id.tvTripDetailFare_value);
                tvExtraVal = view.findViewById(R.id.tvTripDetailExtras_value);
                tvTipVal = view.findViewById(R.id.tvTripDetailTip_value);
                tvTripDetailMinFlatFareVal = view.findViewById(R.id.tvTripDetailMinFlatFare_value);
                tvTotalVal = view.findViewById(R.id.tvTripDetailTotal_value);
                tvTripDetailAmountPaidVal = view.findViewById(R.id.tvTripDetailAmountPaid_value);
                tvTripDetailBalDueVal = view.findViewById(R.id.tvTripDetailBalDue_value);
                llClickToPay = view.findViewById(R.id.ll_click_to_pay);
                ivQRC = view.findViewById(R.id.ivQRC);
                // Opens MainActivity's zoomed QR overlay using whatever bitmapQRC holds at the
                // moment of the tap.
                llClickToPay.setOnClickListener(v ->{
                    if(MainActivity.getInstance()!= null && MainActivity.getInstance().qrcOverlay != null){
                        MainActivity.getInstance().qrcOverlay.setVisibility(View.VISIBLE);
                        MainActivity.getInstance().ivZoomedQRC.setImageBitmap(bitmapQRC);
                    }
                });

                // An empty payment URL hides click-to-pay, share-location and the zoomed overlay.
                // Otherwise share-location appears only while isMeterON is below 2, and a QR is
                // built; generateQRC returns early if no trip is loaded yet.
                if (StaticDeclarations.SDUrlForTripPayment.isEmpty()) {
                    llClickToPay.setVisibility(View.GONE);
                    btnShareLocation.setVisibility(View.GONE);
                    if(MainActivity.getInstance()!= null && MainActivity.getInstance().qrcOverlay != null){
                        MainActivity.getInstance().qrcOverlay.setVisibility(View.GONE);
                    }
                } else {
                    if (MainActivity.getInstance().isMeterON < 2) {
                        btnShareLocation.setVisibility(View.VISIBLE);
                    }
                    llClickToPay.setVisibility(View.VISIBLE);
                    generateQRC();
                }

                // Runs after all views are bound, since clickListener registers this fragment on
                // each of them.
                clickListener();
                // Speaks the fare when its text really changes. The spoken amount is parsed from
                // FARE_UPDATE, not from the view, so FARE_UPDATE must be set before setText. With
                // symbol "$" and FARE_UPDATE "12.5", it says "Fare $12.50".
                tvFareVal.addTextChangedListener(new TextWatcher() {
                    // Holds the text captured just before each edit, so that setting the same text
                    // again stays silent.
                    String beforeChanged = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        beforeChanged = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(!s.toString().equals(beforeChanged)){
                            // A FARE_UPDATE that is empty or not a number makes parseDouble throw.
                            // Because setText runs this watcher synchronously, the exception
                            // reaches the code that called setText, and in updateTripDetail that
                            // is its own catch.
                            if(StaticDeclarations.tripData != null && StaticDeclarations.tripData.isAnnouncementON())
                                StaticFunctions.normalTextToSpeech("Fare "+String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, Double.parseDouble(StaticDeclarations.FARE_UPDATE)));
                        }
                    }
                });

                // Same rule as the fare watcher, but the spoken value is parsed from EXTRA_UPDATE.
                tvExtraVal.addTextChangedListener(new TextWatcher() {
                    String beforeChanged = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        beforeChanged = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(!s.toString().equals(beforeChanged)){
                            if(StaticDeclarations.tripData != null && StaticDeclarations.tripData.isAnnouncementON())
                                StaticFunctions.normalTextToSpeech("Extras "+String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, Double.parseDouble(StaticDeclarations.EXTRA_UPDATE)));
                        }
                    }
                });

                // Same rule again, but TIP is already a double, so no parsing is done and this
                // watcher cannot throw on format.
                tvTipVal.addTextChangedListener(new TextWatcher() {
                    String beforeChanged = "";
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        beforeChanged = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if(!s.toString().equals(beforeChanged)){
                            if(StaticDeclarations.tripData != null && StaticDeclarations.tripData.isAnnouncementON())
                                StaticFunctions.normalTextToSpeech("Tip "+String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, StaticDeclarations.TIP));
                        }
                    }
                });

                // Acts as a toggle. When the panel is hidden, it is shown, the summary is
                // re-anchored below it, and the radio group is armed; otherwise MainActivity is
                // asked to hide the panel.
                ivLanguageConverter.setOnClickListener(view1 -> {
                    try {
                        if (rlChangeLanguage.getVisibility() == View.GONE) {
                            rlChangeLanguage.setVisibility(View.VISIBLE);

                            //Align trip summary below the language options
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.BELOW, R.id.rlChangeLanguage);
                            rlTripSummary.setLayoutParams(params);

                            changeLanguageDialog();
                        } else {
                            ((MainActivity) getActivity()).hideChangeLanguageDialog();
                        }
                    } catch (Exception ex) {
                        String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":initializeUXVariables:setOnClickListener] \n[" + ex.toString() + "]";
                        StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                    }
                });

                // Tapping the panel background or the radio group area also closes the language
                // panel through MainActivity.
                rlChangeLanguage.setOnClickListener(view1 -> {
                    ((MainActivity) getActivity()).hideChangeLanguageDialog();
                });
                radioLanguageGroup.setOnClickListener(view1 -> {
                    ((MainActivity) getActivity()).hideChangeLanguageDialog();
                });
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":initializeUXVariables] \n[" + ex + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }

    /**
     * Builds the trip payment URL and draws it as a square QR code three quarters the size of the
     * shorter screen side. On a 1080×1920 display, min gives 1080 and 1080*3/4 gives 810 pixels.
     */
    private void generateQRC() {
        try{
            // The link needs the trip: without one no QR is made yet, and updateTripDetail makes
            // it once a trip is loaded.
            if (StaticDeclarations.tripData == null) {
                return;
            }
            // requireActivity throws IllegalStateException when the fragment is not attached.
            WindowManager manager = (WindowManager) requireActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            int smallerDimension = Math.min(width, height);
            smallerDimension = smallerDimension * 3 / 4;

            // The fare placed in the link defaults to the metered FARE_UPDATE string and is
            // replaced below only when oldTripData is present.
            String priceToShowOnQRC = StaticDeclarations.FARE_UPDATE;

            if(StaticDeclarations.oldTripData != null){
                // A fixed price wins, reduced by the extras because they travel separately as E.
                // With a fixed price of 30 and EXTRA_UPDATE "5.5", F becomes "24.5".
                // String.valueOf gives no forced two decimals.
                if(StaticDeclarations.oldTripData.getFixedPrice() > 0){
                    priceToShowOnQRC = String.valueOf(StaticDeclarations.oldTripData.getFixedPrice() - Utils.tryParseDouble(StaticDeclarations.EXTRA_UPDATE, 0.00));
                }else{
                    // Without a fixed price, the minimum price replaces the metered fare only if
                    // it is higher. With a minimum of 10 and FARE_UPDATE "7.25", F becomes "10.0".
                    if(StaticDeclarations.oldTripData.getMinPrice() > Utils.tryParseDouble(StaticDeclarations.FARE_UPDATE, 0.00)){
                        priceToShowOnQRC = String.valueOf(StaticDeclarations.oldTripData.getMinPrice());
                    }
                }
            }
            // Only isMeterON == 1 is reported as "ON"; both 0 and 2 are reported as "OFF".
            String meterStatus = MainActivity.getInstance().isMeterON == 1 ? "ON" : "OFF";
            // Query parameters are F (fare), E (raw extras string), T (tip as a double, e.g.
            // "2.0"), Tt (total formatted to two decimals, e.g. "32.00"), mi (trip distance) and
            // Meter. They are appended after the confirmation number, affiliate and src=qrc.
            String paramsString = "&F=" + priceToShowOnQRC + "&E=" + StaticDeclarations.EXTRA_UPDATE + "&T=" + StaticDeclarations.TIP + "&Tt=" + String.format(Locale.US, "%.2f", StaticDeclarations.TOTAL_FARE) + "&mi=" + StaticDeclarations.tripData.getDistance() + "&Meter=" + meterStatus;
            // Any exception other than WriterException leaves this method and is caught by the
            // caller.
            String urlToUse = StaticDeclarations.SDUrlForTripPayment + "ConfirmationNo=" + StaticDeclarations.tripData.getConfirmationNumber() + "&TSPID=" + StaticDeclarations.vehicleAffiliate + "&src=qrc" + paramsString;
            // The encoder gets the full URL as plain text with no extra bundle, at the computed
            // side length.
            QRGEncoder qrgEncoder = new QRGEncoder(urlToUse, null, "TEXT_TYPE", smallerDimension);
            // Stored in the field before display, so the zoomed overlay and the small view show
            // the same image.
            bitmapQRC = qrgEncoder.encodeAsBitmap();
            ivQRC.setImageBitmap(bitmapQRC);
        } catch (WriterException e) {
            // An encoding failure is only printed. The previous bitmap stays in both bitmapQRC and
            // ivQRC.
            e.printStackTrace();
        }
    }

    /**
     * Reads every label from APP_LANGUAGE_CONTEXT's resources. The btnSeeMore check skips
     * everything while views are still unbound, and the updateTripDetail call at the end may
     * overwrite the minimum-fare label set here with the flat-fare label.
     */
    private void updateAppLanguage() {
        try {
            if (btnSeeMore != null) {
                btnSeeMore.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.payment_see_driver_detail));

                tvTripSummaryLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.fare_summary));
                tvTripDetailFareLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_fare));
                tvTripDetailExtrasLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.payment_trip_extra));
                tvTripDetailTipLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.payment_receipt_trip_tip));
                tvTripDetailTotalLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.payment_trip_fare_total));
                tvTripDetailAmountPaidLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_amount_paid));


                btnCheckCardBal.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_btn_check_card_balance));
                // Gives the inquiry view a default text, which onResume and updateTripDetail
                // replace with INQUIRY_RESPONSE whenever they show it.
                tvTripDetailInquiryResponse.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.max_card_charge));
                tvTripDetailBalDueLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_balance_due));
                tvTripDetailMinFlatFareLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_minimum_fare));

                updateTripDetail();
            }
        } catch (Exception ex) {
            String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":updateAppLanguage] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
            StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
        }
    }

    /**
     * Pre-checks the radio button matching the stored language and then installs the change
     * listener. On the first opening the pre-check therefore cannot trigger a language change.
     */
    private void changeLanguageDialog() {
        if (getActivity() != null) {
            try {
                // Only the stored codes "es" and "en" are matched; any other code leaves the
                // buttons as they were.
                if (AppSharedPreferences.getLanguage(getActivity()).equalsIgnoreCase("es")) {
                    radioButtonSpanish.setChecked(true);
                } else if (AppSharedPreferences.getLanguage(getActivity()).equalsIgnoreCase("en")) {
                    radioButtonEnglish.setChecked(true);
                }

                radioLanguageGroup.setOnCheckedChangeListener((group, checkedId) -> changeLanguageClickEvent(checkedId));
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":changeLanguageDialog] \n[" + ex.toString() + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }

    /**
     * Closes the panel, maps the chosen button's text to a language code, saves it, and relabels
     * the screens only when the code actually changed.
     */
    private void changeLanguageClickEvent(int id) {
        try {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).hideChangeLanguageDialog();
            }
            RadioButton radioButton = radioLanguageGroup.findViewById(id);
            // The button text is compared with the literal words "Spanish" and "English". If
            // neither matches on the first pick, languageToChange is still null and the comparison
            // below throws, which is logged and toasted.
            if (radioButton.getText().toString().equalsIgnoreCase("Spanish")) {
                languageToChange = "es";
            } else if (radioButton.getText().toString().equalsIgnoreCase("English")) {
                languageToChange = "en";
            }

            if (getActivity() != null) {
                String oldLanguage = AppSharedPreferences.getLanguage(getActivity());
                // Picking the language that is already stored leaves restartApp false, so no
                // relabelling happens.
                restartApp = !languageToChange.equalsIgnoreCase(oldLanguage);
                // The choice is saved and pimStatusUpdate runs even when the language did not
                // change.
                AppSharedPreferences.setLanguage(getActivity(), languageToChange);
                ((MainActivity) getActivity()).pimStatusUpdate();
            }

            // Relabels in this order: the activity, then this fragment, then only the fragment
            // currently in view. NavigationFragment is reached through its static
            // navigationFragment field rather than through MainActivity.
            if (restartApp) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).changeAppLanguage();
                }
                updateAppLanguage();
                if (StaticDeclarations.fragmentInView.equalsIgnoreCase(DriverInfoFragment.TAG)) {
                    ((MainActivity) getActivity()).driverInfoFragment.updateAppLanguage();
                } else if (StaticDeclarations.fragmentInView.equalsIgnoreCase(CardTypeFragment.TAG)) {
                    ((MainActivity) getActivity()).cardTypeFragment.updateAppLanguage();
                } else if (StaticDeclarations.fragmentInView.equalsIgnoreCase(TripPaymentFragment.TAG)) {
                    ((MainActivity) getActivity()).tripPaymentFragment.updateAppLanguage();
                } else if (StaticDeclarations.fragmentInView.equalsIgnoreCase(NavigationFragment.TAG)) {
                    NavigationFragment.navigationFragment.updateAppLanguage();
                }
                restartApp = false;
            }
        } catch (Exception ex) {
            String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":changeLanguageClickEvent] \n[" + ex.toString() + "]";
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
            StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
        }
    }

    /**
     * Every view gets this fragment as both click and long-click listener. guiEvents handles only
     * some of their ids, so taps on the fare, extras, tip, total and summary views do nothing.
     */
    private void clickListener() {
        if (getActivity() != null) {
            try {
                iv_driver_snap.setOnClickListener(this);
                rlTripSummary.setOnClickListener(this);
                iv_driver_snap.setOnClickListener(this);
                tvDriverName.setOnClickListener(this);
                btnSeeMore.setOnClickListener(this);
                btnCheckCardBal.setOnClickListener(this);
                btnShareLocation.setOnClickListener(this);
                btnEmailText.setOnClickListener(this);
                tvFareVal.setOnClickListener(this);
                tvExtraVal.setOnClickListener(this);
                tvTipVal.setOnClickListener(this);
                tvTotalVal.setOnClickListener(this);
                iv_driver_snap.setOnLongClickListener(this);
                rlTripSummary.setOnLongClickListener(this);
                iv_driver_snap.setOnLongClickListener(this);
                tvDriverName.setOnLongClickListener(this);
                btnSeeMore.setOnLongClickListener(this);
                btnCheckCardBal.setOnLongClickListener(this);
                btnShareLocation.setOnLongClickListener(this);
                btnEmailText.setOnLongClickListener(this);
                tvFareVal.setOnLongClickListener(this);
                tvExtraVal.setOnLongClickListener(this);
                tvTipVal.setOnLongClickListener(this);
                tvTotalVal.setOnLongClickListener(this);
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":clickListener] \n[" + ex.toString() + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            try {
                // In normal mode a tap acts. In accessibility mode a tap passes false, so
                // guiEvents speaks the control's label instead of acting.
                guiEvents(v, !StaticDeclarations.IS_ACCESSIBILITY_MODE);
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":onClick] \n[" + ex.toString() + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (getActivity() != null) {
            // Mirror image of onClick: a long press speaks the label in normal mode and performs
            // the action in accessibility mode.
            guiEvents(v, StaticDeclarations.IS_ACCESSIBILITY_MODE);
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * isClick chooses between performing a control's action and speaking its label through
     * accessibility text-to-speech. Every action branch also closes the language panel.
     */
    private void guiEvents(View v, boolean isClick) {
        if (getActivity() != null) {
            try {
                switch (v.getId()) {
                    case R.id.btnSeeMore:
                        if (isClick) {
                            // The check-balance button reappears when no trip is loaded, or when
                            // the trip's pay status is "0" with a zero card balance and balance
                            // checks are allowed.
                            if(StaticDeclarations.tripData == null || (StaticDeclarations.tripData.getTripPayStatus().equals("0") && StaticDeclarations.tripData.getCardBalance() == 0 && StaticDeclarations.ALLOW_CHECK_BALANCE)){
                                    btnCheckCardBal.setVisibility(View.VISIBLE);
                            }
                            // Toggles between the driver-info screen and home, depending on which
                            // of them is in view.
                            if (StaticDeclarations.fragmentInView.equalsIgnoreCase(DriverInfoFragment.TAG)) {
                                ((MainActivity) getActivity()).showFragment(HomeFragment.TAG);
                            } else {
                                ((MainActivity) getActivity()).showFragment(DriverInfoFragment.TAG);
                            }
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideChangeLanguageDialog();
                            }
                        } else {
                            StaticFunctions.accessibilityTextToSpeech(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_btn_driver_info));
                        }
                        break;
                    case R.id.btn_check_card_balance:
                        if (isClick) {
                            //if current fragment is not card type Fragment check balance
                            //else go back to home fragment and show the check balance button
                            if (!StaticDeclarations.fragmentInView.equalsIgnoreCase(CardTypeFragment.TAG)) {
                                btnCheckCardBal.setVisibility(View.INVISIBLE);

                                // Voucher trips skip the inquiry: the payment method contains
                                // "Voucher" or ends in "-V" but not "R-V" ("X-V" matches, "XR-V"
                                // does not). Otherwise an unpaid trip with a needed initial
                                // inquiry opens the card-type screen, and when no inquiry is
                                // needed the button becomes GONE.
                                if (StaticDeclarations.tripData != null && (StaticDeclarations.tripData.getPaymentMethod().contains("Voucher") || (StaticDeclarations.tripData.getPaymentMethod().endsWith("-V") && !StaticDeclarations.tripData.getPaymentMethod().endsWith("R-V")))) {
                                    ((MainActivity) getActivity()).swipeOverlay.setVisibility(View.GONE);
                                    // Hides the swipe overlay and ends the card reader's loading
                                    // state before returning home.
                                    StaticDeclarations.ingenicoSdk.onLoadingFinish();

                                    ((MainActivity) getActivity()).showFragment(HomeFragment.TAG);
                                } else if (MainActivity.getInstance().initialInquiryNeeded && (StaticDeclarations.tripData == null || (StaticDeclarations.tripData.getTripPayStatus().equals("0") && StaticDeclarations.tripData.getCardBalance() == 0))) {
                                    ((MainActivity) getActivity()).showFragment(CardTypeFragment.TAG);
                                } else if (!MainActivity.getInstance().initialInquiryNeeded) {
                                    btnCheckCardBal.setVisibility(View.GONE);
                                }
                            } else {
                                // Pressing again while the card-type screen is shown restores the
                                // button and returns home.
                                btnCheckCardBal.setVisibility(View.VISIBLE);
                                ((MainActivity) getActivity()).showFragment(HomeFragment.TAG);
                            }
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideChangeLanguageDialog();
                            }
                        } else {
                            StaticFunctions.accessibilityTextToSpeech(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.nav_btn_check_balance));
                        }
                        break;
                    case R.id.btn_email_text:
                        if (isClick) {
                            // The email and share-location buttons open the same dialog. This flag
                            // alone decides whether OK also requests the tracking link.
                            isShareMyLocation = false;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideChangeLanguageDialog();
                            }
                            showEmailTextDialog();
                        } else {
                            StaticFunctions.accessibilityTextToSpeech(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_email_text_btn));
                        }
                        break;
                    case R.id.btn_share_location:
                        if (isClick) {
                            isShareMyLocation = true;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).hideChangeLanguageDialog();
                            }
                            showEmailTextDialog();
                        } else {
                            StaticFunctions.accessibilityTextToSpeech(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_share_my_location_btn));
                        }
                        break;
                    // The driver photo and driver block only close the language panel.
                    case R.id.iv_driver_snap:
                    case R.id.rlTripDetailDriverLayout:
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideChangeLanguageDialog();
                        }
                        break;
                }
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":guiEvents] \n[" + ex.toString() + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }

    /**
     * Loads the driver photo with Glide tied to this fragment's lifecycle, caching both the source
     * image and the decoded image on disk.
     */
    private void getDriverSnap(String imageUrl, ImageView imageView) {
        if (getActivity() != null) {
            try {
                Glide.with(this).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":getDriverSnap] \n[" + ex.toString() + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }

    /**
     * Posted onto the UI thread. It fills the driver header, reconciles fare and extras between
     * the global strings and tripData, computes the total, updates the payment fragment, sets the
     * amount texts (which may trigger speech), rebuilds the QR code and then applies the row
     * visibility rules.
     */
    public void updateTripDetail() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                try {
                    HeartBeatInfo heartBeatInfo = AppSharedPreferences.getHeartBeatInfo(getActivity());
                    if (heartBeatInfo != null) {
                        // An empty driver name keeps whatever text the view already had.
                        if (!heartBeatInfo.getDriverName().isEmpty())
                            tvDriverName.setText(heartBeatInfo.getDriverName());

                        // Only URLs ending in .png or .jpg, in any letter case, are loaded.
                        // "X.JPG" is accepted and "X.jpeg" is not.
                        if (!heartBeatInfo.getDriverPicture().isEmpty() && (heartBeatInfo.getDriverPicture().toLowerCase().endsWith(".png") || heartBeatInfo.getDriverPicture().toLowerCase().endsWith(".jpg")))
                            getDriverSnap(heartBeatInfo.getDriverPicture(), iv_driver_snap);
                    }
                    // An empty or non-numeric FARE_UPDATE or EXTRA_UPDATE throws here. The catch
                    // below then skips the whole rest of the refresh.
                    double fare = Double.parseDouble(StaticDeclarations.FARE_UPDATE);
                    double extra = Double.parseDouble(StaticDeclarations.EXTRA_UPDATE);
                    if (StaticDeclarations.tripData != null) {
                        // The sync runs in both directions. A zero global fare pulls fare, extras,
                        // paid amount and tip from tripData into the globals; a nonzero one pushes
                        // the globals into tripData. With FARE_UPDATE "0" and a trip fare of 12.5,
                        // FARE_UPDATE becomes "12.5".
                        if (fare == 0.0) {
                            fare = StaticDeclarations.tripData.getCurrentFare();
                            extra = StaticDeclarations.tripData.getCurrentExtra();
                            StaticDeclarations.FARE_UPDATE = String.valueOf(fare);
                            StaticDeclarations.EXTRA_UPDATE = String.valueOf(extra);
                            // Rounds the paid amount to two decimals by formatting and re-parsing,
                            // so 3.14159 becomes 3.14.
                            StaticDeclarations.PAID_AMOUNT = Double.parseDouble(String.format(Locale.US, "%.2f", StaticDeclarations.tripData.getPaidAmount()));
                            StaticDeclarations.TIP = StaticDeclarations.tripData.getCurrentTip();
                        } else {
                            StaticDeclarations.tripData.setCurrentFare(fare);
                            StaticDeclarations.tripData.setCurrentExtra(extra);
                            StaticDeclarations.tripData.setPaidAmount(StaticDeclarations.PAID_AMOUNT);
                            StaticDeclarations.tripData.setCurrentTip(StaticDeclarations.TIP);
                        }
                    }

                    // When icabbiData or ITC_DIM_ADDRESS is set, the total is the trip's own total
                    // plus tip, and it is left unchanged if no trip is loaded. Otherwise it is
                    // fare plus extras plus tip, with empty strings counted as zero: "12.5" + "2"
                    // + 1.5 gives 16.0.
                    if (StaticDeclarations.icabbiData != null || AppConstants.ITC_DIM_ADDRESS != null) {
                        if (StaticDeclarations.tripData != null) {
                            StaticDeclarations.TOTAL_FARE = StaticDeclarations.tripData.getTotal() + StaticDeclarations.TIP;
                        }
                    } else {
                        StaticDeclarations.TOTAL_FARE = Double.parseDouble(StaticDeclarations.FARE_UPDATE.isEmpty() ? "0.00" : StaticDeclarations.FARE_UPDATE) + Double.parseDouble(StaticDeclarations.EXTRA_UPDATE.isEmpty() ? "0.00" : StaticDeclarations.EXTRA_UPDATE) + StaticDeclarations.TIP;
                    }
                    // Forces the stored total to two decimals, the same way as the paid amount
                    // above.
                    StaticDeclarations.TOTAL_FARE = Double.parseDouble(String.format(Locale.US, "%.2f", StaticDeclarations.TOTAL_FARE));

                    if (getActivity() != null) {
                        // Runs after TOTAL_FARE is final, because the payment fragment's amount
                        // and tip calculation read it.
                        if (((MainActivity) getActivity()).tripPaymentFragment != null) {
                            ((MainActivity) getActivity()).tripPaymentFragment.setPaymentAmount();
                            ((MainActivity) getActivity()).tripPaymentFragment.calculateTip();
                        }
                    }
                    // The texts are set only after the globals are updated, so the fare and extras
                    // watchers speak the new values rather than stale ones.
                    String totalText = String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, StaticDeclarations.TOTAL_FARE);
                    tvFareVal.setText(String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, fare));
                    tvExtraVal.setText(String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, extra));
                    tvTipVal.setText(String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, StaticDeclarations.TIP));
                    tvTotalVal.setText(totalText);

                    // The same URL rule as at bind time. The QR built here can include a trip that
                    // was not loaded when the view was created.
                    if (StaticDeclarations.SDUrlForTripPayment.isEmpty()) {
                        btnShareLocation.setVisibility(View.GONE);
                        llClickToPay.setVisibility(View.GONE);

                        if(MainActivity.getInstance()!= null && MainActivity.getInstance().qrcOverlay != null){
                            MainActivity.getInstance().qrcOverlay.setVisibility(View.GONE);
                        }
                    } else {
                        if (MainActivity.getInstance().isMeterON < 2) {
                            btnShareLocation.setVisibility(View.VISIBLE);
                        }
                        llClickToPay.setVisibility(View.VISIBLE);
                        generateQRC();
                    }

                    if (StaticDeclarations.tripData != null) {
                        // The payment row needs both a positive surcharge and the payment screen
                        // in view. With no trip loaded its visibility is left as it was.
                        if (StaticDeclarations.tripData.getPaymentSurcharge() > 0 && StaticDeclarations.fragmentInView.equalsIgnoreCase(TripPaymentFragment.TAG)) {
                            rlPayment.setVisibility(View.VISIBLE);
                        } else {
                            rlPayment.setVisibility(View.GONE);
                        }
                    }

                    // The tip row is hidden only when a loaded trip says tips do not apply; with
                    // no trip it is shown.
                    if (StaticDeclarations.tripData != null && !StaticDeclarations.tripData.isTipApplicable()) {
                        tvTripDetailTipLbl.setVisibility(View.GONE);
                        tvTipVal.setVisibility(View.GONE);
                    } else {
                        tvTripDetailTipLbl.setVisibility(View.VISIBLE);
                        tvTipVal.setVisibility(View.VISIBLE);
                    }

                    // A flat fare shows when a positive fixed price differs from the minimum.
                    // Otherwise the minimum shows unless the fare already exceeds it: with a
                    // minimum of 10, a fare of 8 shows "$10.00" and a fare of 12 hides the row.
                    if (StaticDeclarations.tripData != null && (StaticDeclarations.tripData.getMinPrice() > 0 || StaticDeclarations.tripData.getFixedPrice() > 0)) {
                        tvTripDetailMinFlatFareLbl.setVisibility(View.VISIBLE);
                        tvTripDetailMinFlatFareVal.setVisibility(View.VISIBLE);
                        if (StaticDeclarations.tripData.getFixedPrice() > 0 && StaticDeclarations.tripData.getFixedPrice() != StaticDeclarations.tripData.getMinPrice()) {
                            tvTripDetailMinFlatFareLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_flat_fare));
                            tvTripDetailMinFlatFareVal.setText(String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, StaticDeclarations.tripData.getFixedPrice()));
                        } else if (StaticDeclarations.tripData.getMinPrice() > 0) {
                            if (fare > StaticDeclarations.tripData.getMinPrice()) {
                                tvTripDetailMinFlatFareLbl.setVisibility(View.GONE);
                                tvTripDetailMinFlatFareVal.setVisibility(View.GONE);
                            } else {
                                tvTripDetailMinFlatFareLbl.setText(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.trip_detail_fragment_minimum_fare));
                                tvTripDetailMinFlatFareVal.setText(String.format(Locale.US, "%s%.2f", StaticDeclarations.CURRENCY_SYMBOL, StaticDeclarations.tripData.getMinPrice()));
                            }
                        }
                    } else {
                        tvTripDetailMinFlatFareLbl.setVisibility(View.GONE);
                        tvTripDetailMinFlatFareVal.setVisibility(View.GONE);
                    }

                    if (StaticDeclarations.tripData != null) {
                        if (StaticDeclarations.tripData.getCardBalance() > 0) {
                            btnCheckCardBal.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Same inquiry-response rule as in onResume, repeated so that refreshes
                    // between resumes stay consistent.
                    if (!StaticDeclarations.fragmentInView.equalsIgnoreCase(TripPaymentFragment.TAG) && ((MainActivity) getActivity()).isMeterON != 2) {
                        if (StaticDeclarations.tripData != null && StaticDeclarations.INQUIRY_RESPONSE.length() > 2) {
                            tvTripDetailInquiryResponse.setVisibility(View.VISIBLE);
                            tvTripDetailInquiryResponse.setText(StaticDeclarations.INQUIRY_RESPONSE);
                        } else {
                            tvTripDetailInquiryResponse.setVisibility(View.GONE);
                        }
                    }
                    Log.d("Backseat:", "updateTripDetail:saveTripData: " + (StaticDeclarations.tripData == null ? "trip data null" : StaticDeclarations.tripData.getConfirmationNumber()));
                } catch (Exception ex) {
                    String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":updateTripDetail] \n[" + ex.toString() + "]";
                    StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                    StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
                }
            });
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }


    /**
     * Builds a title-less dialog prefilled from the last saved email and phone, with both fields
     * masked on screen. OK validates and saves the entries, and may request the tracking link;
     * Cancel closes without saving.
     */
    private void showEmailTextDialog() {
        if (getActivity() != null) {
            try {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_email_text, null);
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(view);

                final EditText etEmail = view.findViewById(R.id.etEmail);
                final EditText etPhoneNumber = view.findViewById(R.id.etPhoneNumber);
                Button btnOk = view.findViewById(R.id.btnOk);
                Button btnCancel = view.findViewById(R.id.btnCancel);

                etEmail.setText(StaticDeclarations.emailVal);
                etPhoneNumber.setText(StaticDeclarations.cellNumberVal);

                etPhoneNumber.setTransformationMethod(null);
                // The transformations change only what is drawn, so getText still returns the real
                // digits and address that OK saves and validates.
                etPhoneNumber.setTransformationMethod(new ChangePhoneTransformation());
                etEmail.setTransformationMethod(new ChangeEmailTransformation());

                // All three methods are overridden without calling super, so only the dash
                // insertion written here formats the number.
                etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
                    // Set just before this watcher's own setText, so the nested afterTextChanged
                    // it causes is skipped once instead of reformatting again.
                    private boolean editedFlag = false;
                    private boolean backspacingFlag = false;
                    // Distance of the cursor from the end of the text, so the cursor returns to
                    // the same place after dashes are inserted.
                    private int cursorComplement;
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // get cursor from end
                        cursorComplement = s.length() - etPhoneNumber.getSelectionStart();
                        // Detects if backspacing is in progress
                        backspacingFlag = count > after;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String phone = s.toString().replaceAll("[^\\d]",""); // remove all non-digit characters

                        if (editedFlag) {
                            editedFlag = false;
                        } else {
                            // Formatting is skipped while deleting, so dashes can be erased.
                            // Typing gives "5551234567" → "555-123-4567" and "5551" → "555-1";
                            // exactly three digits give "555-", and six give "555-123-".
                            if (phone.length() >= 6 && !backspacingFlag) {
                                editedFlag = true;
                                String ans = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6);
                                etPhoneNumber.setText(ans);
                                // Puts the cursor back at the same distance from the end as before
                                // the edit.
                                etPhoneNumber.setSelection(etPhoneNumber.getText().length() - cursorComplement);
                            } else if (phone.length() >= 3 && !backspacingFlag) {
                                editedFlag = true;
                                String ans = phone.substring(0, 3) + "-" + phone.substring(3);
                                etPhoneNumber.setText(ans);
                                etPhoneNumber.setSelection(etPhoneNumber.getText().length() - cursorComplement);
                            }
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                });

                btnOk.setOnClickListener(v -> {
                    StaticDeclarations.emailVal = etEmail.getText().toString();
                    StaticDeclarations.cellNumberVal = etPhoneNumber.getText().toString();
                    // The entries are saved to the globals before validation, so even rejected
                    // input prefills the next dialog. The checks run in order: both empty, then an
                    // invalid email, then an invalid phone number; only input passing all three is
                    // accepted.
                    if (StaticDeclarations.emailVal.isEmpty() && StaticDeclarations.cellNumberVal.isEmpty()) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showCustomToast(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.enter_email_or_phone_number), -1, true);
                        }
                    } else if (!StaticDeclarations.emailVal.isEmpty() && !StaticFunctions.isEmailValid(StaticDeclarations.emailVal)) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showCustomToast(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.please_enter_valid_email), -1, true);
                        }
                    } else if (!StaticDeclarations.cellNumberVal.isEmpty() && !StaticFunctions.isCellNumberValid(StaticDeclarations.cellNumberVal)) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showCustomToast(StaticDeclarations.APP_LANGUAGE_CONTEXT.getResources().getString(R.string.please_enter_valid_phone_number), -1, true);
                        }
                    } else {
                        // Only the share-location path posts a request, and it clears the flag
                        // first so that a later email-only use does not post.
                        if (isShareMyLocation) {
                            isShareMyLocation = false;
                            //request location sharing with the entered email and phone number
                            Map<String, String> params = new HashMap<>();
                            // The trip's confirmation number, email and phone are posted as
                            // sendTripTrackingLinkToCustomer. With no trip loaded the number goes
                            // as null, and the back office's answer tells the rider.
                            params.put("confirmationno", StaticDeclarations.tripData == null ? null : StaticDeclarations.tripData.getConfirmationNumber());
                            params.put("email", StaticDeclarations.emailVal);
                            params.put("phoneno", StaticDeclarations.cellNumberVal);
                            MainActivity.getInstance().mHttpRequest.postHttp(StaticClasses.APIs.sendTripTrackingLinkToCustomer, params, false,1);
                        }

                        // Clearing the fields does not touch the globals saved above, so the next
                        // dialog is still prefilled.
                        inputMethodManager.hideSoftInputFromWindow(btnOk.getWindowToken(), 0);
                        etEmail.setText("");
                        etPhoneNumber.setText("");
                        dialog.dismiss();
                    }
                });

                btnCancel.setOnClickListener(v -> {
                    // Cancel only hides the keyboard and closes the dialog, leaving the saved
                    // email and phone untouched.
                    inputMethodManager.hideSoftInputFromWindow(btnCancel.getWindowToken(), 0);
                    dialog.dismiss();
                });

                dialog.show();
            } catch (Exception ex) {
                String errLog = "[Exception in " + TripDetailFragment.class.getSimpleName() + ":showEmailTextDialog] \n[" + ex + "]";
                StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), errLog + "\n");
                StaticFunctions.showToast(errLog, Toast.LENGTH_LONG);
            }
        } else {
            StaticFunctions.WriteinLogFile(TripDetailFragment.class.getSimpleName(), "Orphan Fragment\n");
            StaticFunctions.showToast(TripDetailFragment.class.getSimpleName() + " Orphan Fragment", Toast.LENGTH_LONG);
        }
    }



    /**
     * Masks the phone number for display. Positions 3 and 7 always show '-', the last two
     * characters show as typed, and every other position shows '*'. "555-123-4567" is drawn as
     * "***-***-**67", and "555-1" as "***-1".
     */
    public class ChangePhoneTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            // A new wrapper is made for each call and reads the live source, so the mask follows
            // every edit.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(final CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(final int index) {
                if (index == 3) {
                    return '-';
                } else if (index == 7) {
                    return '-';
                } else if (index == mSource.length() - 1 || index == mSource.length() - 2) {
                    return mSource.charAt(index);
                }

                return '*';
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(final int start, final int end) {
                // subSequence passes straight through to the source, so only charAt applies the
                // mask.
                return mSource.subSequence(start, end);
            }
        }
    }


    public class ChangeEmailTransformation extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, final View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(final CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(final int index) {
                if (index == 0) {
                    return mSource.charAt(index);
                }else if (index == mSource.toString().indexOf("@")) {
                    return mSource.charAt(index);
                } else if (index == mSource.toString().indexOf("@") + 1) {
                    return mSource.charAt(index);
                } else if (index == mSource.toString().indexOf(".")) {
                    return mSource.charAt(index);
                }else if (mSource.charAt(index) == '.') {
                    return mSource.charAt(index);
                }else if(mSource.toString().contains("@") && mSource.toString().contains(".")){
                    // The tail from the last dot, such as ".org", is revealed only when that dot
                    // comes after the '@'.
                    if(mSource.toString().lastIndexOf(".") > mSource.toString().lastIndexOf("@")){
                        if(index >= mSource.toString().lastIndexOf(".")){
                            return mSource.charAt(index);
                        }
                    }
                }

                return '*';
            }

            @Override
            public int length() {
                return mSource.length();
            }

            @Override
            public CharSequence subSequence(final int start, final int end) {
                return mSource.subSequence(start, end);
            }
        }
    }
}
