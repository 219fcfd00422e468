/*
 * Drives TripDetailFragment through MainActivity under Robolectric. Each test sets
 * StaticDeclarations globals and a TripData, calls updateTripDetail or clicks buttons, then reads
 * the resulting texts, visibilities, dialogs, toasts and speech. A local BackOfficeServer answers
 * the network calls made by the language change and share location, and AppTesting.idleUntil waits
 * for those answers on the main looper. setUp resets the shared globals before each test so no
 * test sees another's state, and tearDown stops the server.
 */
package ralleren.bsd.backseat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;
import ralleren.bsd.backseat.AppTesting;
import ralleren.bsd.backseat.R;
import ralleren.bsd.backseat.activities.MainActivity;
import ralleren.bsd.backseat.classes.TripData;
import ralleren.bsd.backseat.common.AppSharedPreferences;
import ralleren.bsd.backseat.common.StaticClasses.SharedPreferenceKeys;
import ralleren.bsd.backseat.common.StaticDeclarations;

@RunWith(RobolectricTestRunner.class)
public class TripDetailFragmentTest {
    private BackOfficeServer backOffice;
    private MainActivity activity;
    /**
     * A fresh trip for each test, with confirmation number C123 and distance 3.5, the values the
     * QR test expects in the link.
     */
    private TripData trip;

    @Before
    public void setUp() throws Exception {
        // The globals are static and outlive a test, so they are reset before anything else.
        AppTesting.resetSharedState();
        // Started for every test, even those that never call it, so tearDown can always stop it.
        backOffice = new BackOfficeServer();
        trip = new TripData();
        trip.setConfirmationNumber("C123");
        trip.setDistance(3.5);
    }

    @After
    public void tearDown() {
        backOffice.stop();
    }

    /**
     * Fails through requireView if the trip screen has no view.
     */
    private View screen() {
        return activity.tripDetailFragment.requireView();
    }

    private String text(int id) {
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return screen().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Globals first, then updateTripDetail, which reads them in one pass. The tip is a double, so
     * the QR link shows it as 1.5, not 1.50.
     */
    private void showTrip(String fare, String extras, double tip) {
        StaticDeclarations.tripData = trip;
        StaticDeclarations.FARE_UPDATE = fare;
        StaticDeclarations.EXTRA_UPDATE = extras;
        StaticDeclarations.TIP = tip;
        activity.tripDetailFragment.updateTripDetail();
    }

    private void click(int id) {
        // performClick runs the click listener synchronously on the test thread.
        screen().findViewById(id).performClick();
    }

    /**
     * The first pass takes fare and extras from the meter strings and the tip from TIP, so 12.50 +
     * 2.00 + 1.50 shows $16.00. The second pass zeroes the meter strings, so the recorded 20 + 3 +
     * 2 show instead, for $25.00.
     */
    @Test
    public void summaryShowsTheMeterOrTheTripRecord() {
        activity = AppTesting.launch();
        showTrip("12.50", "2.00", 1.50);
        assertEquals("$12.50", text(R.id.tvTripDetailFare_value));
        assertEquals("$2.00", text(R.id.tvTripDetailExtras_value));
        assertEquals("$1.50", text(R.id.tvTripDetailTip_value));
        assertEquals("$16.00", text(R.id.tvTripDetailTotal_value));
        // The meter fare is copied into the trip, so later readers of tripData see 12.50.
        assertEquals(12.50, trip.getCurrentFare(), 0);

        TripData recorded = new TripData();
        recorded.setCurrentFare(20);
        recorded.setCurrentExtra(3);
        recorded.setCurrentTip(2);
        // Reassigned so the next showTrip installs the recorded trip as tripData.
        trip = recorded;
        showTrip("0.00", "0.00", 0);
        assertEquals("$20.00", text(R.id.tvTripDetailFare_value));
        assertEquals("$3.00", text(R.id.tvTripDetailExtras_value));
        assertEquals("$2.00", text(R.id.tvTripDetailTip_value));
        assertEquals("$25.00", text(R.id.tvTripDetailTotal_value));
    }

    /**
     * Walks the minimum and flat fare row through its cases, all at a 12.50 fare unless noted. No
     * minimum hides the row. A minimum of 15 above the fare shows it. A 15.50 fare above that
     * minimum hides it again. A flat fare of 30 takes over the label. A flat fare of 15, equal to
     * the minimum, gives the label back to Minimum Fare.
     */
    @Test
    public void minimumAndFlatFareRows() {
        activity = AppTesting.launch();
        showTrip("12.50", "0.00", 0);
        assertFalse(shown(R.id.tvTripDetailMinFlatFare_lbl));

        trip.setMinPrice(15);
        showTrip("12.50", "0.00", 0);
        assertTrue(shown(R.id.tvTripDetailMinFlatFare_value));
        assertEquals("Minimum Fare", text(R.id.tvTripDetailMinFlatFare_lbl));
        assertEquals("$15.00", text(R.id.tvTripDetailMinFlatFare_value));

        showTrip("15.50", "0.00", 0);
        assertFalse(shown(R.id.tvTripDetailMinFlatFare_lbl));
        assertFalse(shown(R.id.tvTripDetailMinFlatFare_value));

        trip.setFixedPrice(30);
        showTrip("12.50", "0.00", 0);
        assertEquals("Flat Fare", text(R.id.tvTripDetailMinFlatFare_lbl));
        assertEquals("$30.00", text(R.id.tvTripDetailMinFlatFare_value));

        trip.setFixedPrice(15);
        showTrip("12.50", "0.00", 0);
        assertEquals("Minimum Fare", text(R.id.tvTripDetailMinFlatFare_lbl));
    }

    /**
     * With tips applicable the tip row shows even at a zero tip; setting the flag false hides both
     * label and value.
     */
    @Test
    public void tipRowHiddenWhenTipsDoNotApply() {
        activity = AppTesting.launch();
        showTrip("12.50", "2.00", 0);
        assertTrue(shown(R.id.tvTripDetailTip_value));
        trip.setTipApplicable(false);
        showTrip("12.50", "2.00", 0);
        assertFalse(shown(R.id.tvTripDetailTip_lbl));
        assertFalse(shown(R.id.tvTripDetailTip_value));
    }

    /**
     * The cash and credit row needs the payment screen in view and a non-zero surcharge. There,
     * 16.00 is due with nothing paid, credit adds the 0.50 surcharge for 16.50, and 25% of 14.50
     * gives $3.63. With tips on fare only and 6 paid, cash is 16.00 minus 6, so 10.00, and the tip
     * is 25% of 12.50, so $3.13. A zero surcharge hides the row again.
     */
    @Test
    public void cashAndCreditRowOnlyOnThePaymentScreenWithASurcharge() {
        activity = AppTesting.launch();
        trip.setPaymentSurcharge(0.50);
        showTrip("12.50", "2.00", 1.50);
        assertFalse(shown(R.id.payment_relative));

        activity.showFragment(TripPaymentFragment.TAG);
        showTrip("12.50", "2.00", 1.50);
        assertTrue(shown(R.id.payment_relative));
        assertEquals("$16.00", text(R.id.tv_pay_cash_amount));
        assertEquals("$16.50", text(R.id.tv_pay_credit_amount));
        View paymentScreen = activity.tripPaymentFragment.requireView();
        assertEquals("$16.00", ((TextView) paymentScreen.findViewById(R.id.tvAmountDue)).getText().toString());
        assertEquals("25% $3.63", ((TextView) paymentScreen.findViewById(R.id.tvTip3)).getText().toString());

        StaticDeclarations.CalculateTipByFareOnly = true;
        // The paid amount is a global, so it lowers the cash amount without touching the trip.
        StaticDeclarations.PAID_AMOUNT = 6;
        showTrip("12.50", "2.00", 1.50);
        assertEquals("$10.00", text(R.id.tv_pay_cash_amount));
        assertEquals("25% $3.13", ((TextView) paymentScreen.findViewById(R.id.tvTip3)).getText().toString());

        trip.setPaymentSurcharge(0);
        showTrip("12.50", "2.00", 1.50);
        assertFalse(shown(R.id.payment_relative));
    }

    /**
     * Driver name and a .JPG picture link are stored before launch, since the trip screen reads
     * them when it is created. An inquiry response shows below the summary, while the text ok
     * hides it.
     */
    @Test
    public void driverNamePhotoAndInquiryResponse() {
        AppTesting.storeSetting(SharedPreferenceKeys.DRIVER_NAME, "Ana Ruiz");
        AppTesting.storeSetting(SharedPreferenceKeys.DRIVER_PICTURE, backOffice.getUrl() + "/photos/driver.JPG");
        activity = AppTesting.launch();
        StaticDeclarations.INQUIRY_RESPONSE = "Card balance $40.00";
        showTrip("12.50", "2.00", 0);
        assertEquals("Ana Ruiz", text(R.id.tvTripDetailDriverName));
        // Glide sets this tag when it starts a load into the view, so its presence shows a request
        // was made without waiting for the image.
        assertNotNull(screen().findViewById(R.id.iv_driver_snap).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        assertTrue(shown(R.id.tvTripDetailInquiryResponse));
        assertEquals("Card balance $40.00", text(R.id.tvTripDetailInquiryResponse));

        StaticDeclarations.INQUIRY_RESPONSE = "ok";
        showTrip("12.50", "2.00", 0);
        assertFalse(shown(R.id.tvTripDetailInquiryResponse));
    }

    /**
     * A .gif link starts no Glide load, so the photo view has no target tag, while the uppercase
     * .JPG of the previous test did start one.
     */
    @Test
    public void driverPhotoOnlyForPngOrJpgLinks() {
        AppTesting.storeSetting(SharedPreferenceKeys.DRIVER_PICTURE, backOffice.getUrl() + "/photos/driver.gif");
        activity = AppTesting.launch();
        showTrip("12.50", "2.00", 0);
        assertNull(screen().findViewById(R.id.iv_driver_snap).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    /**
     * Reads every pixel into an ARGB array and decodes it with ZXing, so the test checks the link
     * the QR image actually encodes.
     */
    private static String decodeQr(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * With a payment URL set, the QR and share buttons show, and the QR encodes that URL followed
     * by ConfirmationNo, TSPID, src, F, E, T, Tt, mi and Meter from this trip: fare 12.50, extras
     * 2.00, tip 1.5, total 16.00 and distance 3.5. Tapping the pay area shows the same bitmap in
     * the activity's overlay; clearing the URL hides both buttons and the overlay.
     */
    @Test
    public void payByQrShowsThePaymentLinkAndEnlargesOnTap() throws Exception {
        activity = AppTesting.launch();
        StaticDeclarations.SDUrlForTripPayment = "https://pay.example/trip?";
        showTrip("12.50", "2.00", 1.50);
        assertTrue(shown(R.id.ll_click_to_pay));
        assertTrue(shown(R.id.btn_share_location));
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen().findViewById(R.id.ivQRC)).getDrawable()).getBitmap();
        assertEquals("https://pay.example/trip?ConfirmationNo=C123&TSPID=-1&src=qrc&F=12.50&E=2.00&T=1.5&Tt=16.00&mi=3.5&Meter=OFF", decodeQr(qr));

        click(R.id.ll_click_to_pay);
        assertEquals(View.VISIBLE, activity.qrcOverlay.getVisibility());
        // assertSame: the overlay holds the very same Bitmap object, not a fresh rendering.
        assertSame(qr, ((BitmapDrawable) activity.ivZoomedQRC.getDrawable()).getBitmap());

        StaticDeclarations.SDUrlForTripPayment = "";
        showTrip("12.50", "2.00", 1.50);
        assertFalse(shown(R.id.ll_click_to_pay));
        assertFalse(shown(R.id.btn_share_location));
        // Clearing the URL also hides the overlay left open by the tap.
        assertEquals(View.GONE, activity.qrcOverlay.getVisibility());
    }

    /**
     * Launches with a payment URL but no trip: the email and text dialog still opens, and a later
     * update with tripData cleared still works.
     */
    @Test
    public void paymentUrlBeforeAnyTripLeavesTheScreenWorking() {
        StaticDeclarations.SDUrlForTripPayment = "https://pay.example/trip?";
        activity = AppTesting.launch();
        assertNotNull(openDialog(R.id.btn_email_text));

        trip.setTipApplicable(false);
        showTrip("12.50", "2.00", 0);
        StaticDeclarations.tripData = null;
        activity.tripDetailFragment.updateTripDetail();
        // With no trip the tip row shows, even though the previous trip had tips turned off.
        assertTrue(shown(R.id.tvTripDetailTip_value));
    }

    /**
     * The meter value is read when the trip screen resumes. The test steps the screen's maximum
     * lifecycle down to STARTED and back to RESUMED, so onResume runs again with 2 and the paid
     * and balance due rows show.
     */
    @Test
    public void paidAndBalanceRowsShowWhenTheMeterIsTwo() {
        activity = AppTesting.launch();
        assertFalse(shown(R.id.tvTripDetailBalDue_value));
        activity.isMeterON = 2;
        for (Lifecycle.State state : new Lifecycle.State[]{Lifecycle.State.STARTED, Lifecycle.State.RESUMED})
            activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(activity.tripDetailFragment, state).commitNow();
        for (int id : new int[]{R.id.tvTripDetailAmountPaid_lbl, R.id.tvTripDetailAmountPaid_value, R.id.tvTripDetailBalDue_lbl, R.id.tvTripDetailBalDue_value})
            assertTrue(shown(id));
        assertFalse(shown(R.id.tvTripDetailInquiryResponse));
    }

    /**
     * The language icon after See More appears only with SDShowLanguageChangeOption set before
     * launch. Choosing Spanish stores es, closes the panel, relabels the trip and driver screens,
     * and posts a status update whose reply toasts with device TAB-7. Choosing English restores
     * the labels, and a relaunch with es stored inflates Spanish labels from the start.
     */
    @Test
    public void languageChoiceRelabelsAndTellsTheBackOffice() throws Exception {
        StaticDeclarations.SDShowLanguageChangeOption = true;
        AppTesting.storeSetting(SharedPreferenceKeys.DEVICE_ID, "TAB-7");
        activity = AppTesting.launchWithBackOffice(backOffice.getUrl());
        click(R.id.btnSeeMore);
        assertTrue(shown(R.id.ivLanguageConverter));

        click(R.id.ivLanguageConverter);
        assertTrue(shown(R.id.rlChangeLanguage));
        assertTrue(((RadioButton) screen().findViewById(R.id.rbEnglish)).isChecked());
        click(R.id.rbSpanish);
        assertEquals("es", AppSharedPreferences.getLanguage(activity));
        // Choosing a language closes the panel at once.
        assertFalse(shown(R.id.rlChangeLanguage));
        assertEquals("Ver más", text(R.id.btnSeeMore));
        assertEquals("Resumen de tarifa", text(R.id.tvTripSummaryLbl));
        assertEquals("Su conductor", ((TextView) activity.driverInfoFragment.requireView().findViewById(R.id.tvDriverInfoLbl)).getText().toString());
        // The status update's reply arrives asynchronously, so the looper is pumped until a toast
        // appears.
        AppTesting.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Status updated for device TAB-7 of affiliate -1 in language es", ShadowToast.getTextOfLatestToast());

        click(R.id.ivLanguageConverter);
        assertTrue(((RadioButton) screen().findViewById(R.id.rbSpanish)).isChecked());
        click(R.id.rbEnglish);
        assertEquals("en", AppSharedPreferences.getLanguage(activity));
        assertEquals("See More", text(R.id.btnSeeMore));
        assertEquals("Your driver", ((TextView) activity.driverInfoFragment.requireView().findViewById(R.id.tvDriverInfoLbl)).getText().toString());

        AppTesting.storeSetting(SharedPreferenceKeys.APP_LANGUAGE, "es");
        // A new activity with new fragments, so only the stored language decides these labels.
        activity = AppTesting.launch();
        assertEquals("Correo/Texto", text(R.id.btn_email_text));
    }

    /**
     * See More toggles the lower pane between the driver screen and home, and fragmentInView
     * follows each switch.
     */
    @Test
    public void seeMoreTogglesDriverInfoAndHome() {
        activity = AppTesting.launch();
        click(R.id.btnSeeMore);
        assertEquals(DriverInfoFragment.TAG, StaticDeclarations.fragmentInView);
        assertTrue(activity.driverInfoFragment.requireView().isShown());
        click(R.id.btnSeeMore);
        assertEquals(HomeFragment.TAG, StaticDeclarations.fragmentInView);
        assertTrue(activity.homeFragment.requireView().isShown());
    }

    /**
     * For Voucher and ACME-V the button closes the swipe overlay, dismisses a showing progress
     * dialog and returns home. Each round reopens the driver screen and shows both again, so every
     * round starts alike. CR-V instead stays on the driver screen and hides the button.
     */
    @Test
    public void checkCardBalanceSkipsTheCardForVouchers() {
        activity = AppTesting.launch();
        StaticDeclarations.tripData = trip;
        for (String voucher : new String[]{"Voucher", "ACME-V"}) {
            trip.setPaymentMethod(voucher);
            activity.showFragment(DriverInfoFragment.TAG);
            activity.swipeOverlay.setVisibility(View.VISIBLE);
            // A plain Dialog is enough to check that the progress dialog gets dismissed.
            StaticDeclarations.customProgressDialog = new Dialog(activity);
            StaticDeclarations.customProgressDialog.show();
            click(R.id.btn_check_card_balance);
            assertEquals(voucher, View.GONE, activity.swipeOverlay.getVisibility());
            assertFalse(voucher, StaticDeclarations.customProgressDialog.isShowing());
            assertEquals(voucher, HomeFragment.TAG, StaticDeclarations.fragmentInView);
        }

        trip.setPaymentMethod("CR-V");
        activity.showFragment(DriverInfoFragment.TAG);
        click(R.id.btn_check_card_balance);
        assertEquals(DriverInfoFragment.TAG, StaticDeclarations.fragmentInView);
        assertEquals(View.GONE, screen().findViewById(R.id.btn_check_card_balance).getVisibility());
    }

    /**
     * With an initial inquiry needed and a Credit payment, the first tap opens the card type
     * screen, and a second tap returns home with the button still visible. After the trip gets a
     * card balance of 5, a tap again lands on home.
     */
    @Test
    public void checkCardBalanceOpensCardTypeWhenAnInquiryIsNeeded() {
        activity = AppTesting.launch();
        activity.initialInquiryNeeded = true;
        trip.setPaymentMethod("Credit");
        StaticDeclarations.tripData = trip;
        click(R.id.btn_check_card_balance);
        assertEquals(CardTypeFragment.TAG, StaticDeclarations.fragmentInView);

        click(R.id.btn_check_card_balance);
        assertEquals(HomeFragment.TAG, StaticDeclarations.fragmentInView);
        assertEquals(View.VISIBLE, screen().findViewById(R.id.btn_check_card_balance).getVisibility());

        trip.setCardBalance(5);
        click(R.id.btn_check_card_balance);
        assertEquals(HomeFragment.TAG, StaticDeclarations.fragmentInView);
    }

    /**
     * Applies the field's transformation method, which produces the masked text shown on screen,
     * and copies the result char by char into a String.
     */
    private static String shownText(EditText field) {
        CharSequence source = field.getText();
        CharSequence shown = field.getTransformationMethod().getTransformation(source, field);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shown.length(); i++)
            text.append(shown.charAt(i));
        return text.toString();
    }

    /**
     * Returns the latest dialog Robolectric recorded, which is the one the click opened if it
     * opened any.
     */
    private Dialog openDialog(int button) {
        click(button);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills both fields and presses OK, so both values are checked in one submission.
     */
    private static void submit(Dialog dialog, String email, String phone) {
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Three rejected inputs each toast their own message and keep the dialog open: both empty, an
     * email with no dot after the @, and a five-digit number. Ten typed digits are formatted as
     * 3-3-4 with dashes. The shown text masks all but the last two digits, and masks the email
     * except its first letter on each side of the @ and its ending. OK closes the dialog and keeps
     * both values in StaticDeclarations, and reopening fills them back in.
     */
    @Test
    public void emailTextDialogChecksFormatsMasksAndKeepsInput() {
        activity = AppTesting.launch();
        Dialog dialog = openDialog(R.id.btn_email_text);
        String[][] rejected = {
                {"", "", "Please enter an email or a phone number"},
                {"bad@mail", "", "Please enter a valid email"},
                {"", "12345", "Please enter a valid phone number"},
        };
        for (String[] input : rejected) {
            submit(dialog, input[0], input[1]);
            assertEquals(input[0] + "/" + input[1], input[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }

        EditText email = dialog.findViewById(R.id.etEmail);
        EditText phone = dialog.findViewById(R.id.etPhoneNumber);
        email.setText("ana@mail.com");
        phone.setText("");
        // Typed one digit at a time, so the formatting reacts to each key as it would with a
        // keyboard.
        for (char digit : "2025550143".toCharArray())
            phone.append(String.valueOf(digit));
        assertEquals("202-555-0143", phone.getText().toString());
        assertEquals("***-***-**43", shownText(phone));
        assertEquals("a**@m***.com", shownText(email));
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("ana@mail.com", StaticDeclarations.emailVal);
        assertEquals("202-555-0143", StaticDeclarations.cellNumberVal);

        Dialog again = openDialog(R.id.btn_email_text);
        assertEquals("ana@mail.com", ((EditText) again.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("202-555-0143", ((EditText) again.findViewById(R.id.etPhoneNumber)).getText().toString());
    }

    /**
     * Launched against the local server with a trip, the request toasts the server's reply naming
     * trip C123, the email, the dashed number, affiliate -1 and language en. With no trip the
     * request is still sent, and the server's reply about the missing confirmation number shows.
     */
    @Test
    public void shareMyLocationSendsTheTrackingLinkRequest() throws Exception {
        StaticDeclarations.tripData = trip;
        StaticDeclarations.SDUrlForTripPayment = "https://pay.example/trip?";
        activity = AppTesting.launchWithBackOffice(backOffice.getUrl());
        Dialog dialog = openDialog(R.id.btn_share_location);
        // The digits go in without dashes and the reply shows them dashed.
        submit(dialog, "ana@mail.com", "2025550143");
        assertFalse(dialog.isShowing());
        String expected = "Tracking link for trip C123 sent to ana@mail.com 202-555-0143 (affiliate -1, language en)";
        AppTesting.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());

        // With no trip the back office is asked all the same, and its answer shows
        StaticDeclarations.tripData = null;
        submit(openDialog(R.id.btn_share_location), "ana@mail.com", "");
        AppTesting.idleUntil(() -> "Missing: confirmationno".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Missing: confirmationno", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In accessibility mode a tap only speaks the button's name and leaves the screen unchanged; a
     * long press performs the action and opens the driver screen.
     */
    @Test
    public void accessibilityTapSpeaksAndLongPressActs() {
        StaticDeclarations.IS_ACCESSIBILITY_MODE = true;
        activity = AppTesting.launch();
        ShadowTextToSpeech speech = shadowOf(StaticDeclarations.textToSpeech);
        click(R.id.btnSeeMore);
        assertEquals("Driver Info", speech.getLastSpokenText());
        assertEquals(HomeFragment.TAG, StaticDeclarations.fragmentInView);
        screen().findViewById(R.id.btnSeeMore).performLongClick();
        assertEquals(DriverInfoFragment.TAG, StaticDeclarations.fragmentInView);
    }

    /**
     * With announcements on, updating the trip queues Fare $12.50 for speech.
     */
    @Test
    public void changedFareIsAnnounced() {
        activity = AppTesting.launch();
        trip.setAnnouncementON(true);
        showTrip("12.50", "0.00", 0);
        assertTrue(shadowOf(StaticDeclarations.textToSpeech).getSpokenTextList().contains("Fare $12.50"));
    }
}
