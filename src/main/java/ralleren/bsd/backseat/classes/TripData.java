/*
 * Plain holder for one trip's fare parts, payment state and options, with a getter and a setter
 * per field and no other logic. The tests install it as StaticDeclarations.tripData for the trip
 * screen to read. String fields start non-empty-safe, never null, so readers need no null check;
 * numbers start at 0.
 */
package ralleren.bsd.backseat.classes;

/**
 * One trip as the rest of the app fills it; the trip screen reads it.
 */
public class TripData
{
    /**
     * Part of the payment QR link and the share location request; the tests use C123 and expect
     * ConfirmationNo=C123 in the QR text.
     */
    private String confirmationNumber = "";
    /**
     * Read by the card balance button: in the tests, Voucher or ACME-V close the swipe overlay and
     * return home, while CR-V leaves the driver screen showing and hides the button.
     */
    private String paymentMethod = "";
    private String tripPayStatus = "0";
    /**
     * Shown when the meter fare is zero: the tests show currentFare 20, currentExtra 3 and
     * currentTip 2 as a $25.00 total. With a meter fare, the screen writes that fare back here.
     */
    private double currentFare;
    private double currentExtra;
    private double currentTip;
    private double total;
    private double paidAmount;
    private double cardBalance;
    /**
     * In the tests, minPrice 15 over a 12.50 fare shows a Minimum Fare row of $15.00, hidden once
     * the fare reaches 15.50. A fixedPrice of 30 shows Flat Fare instead, while a fixedPrice of
     * 15, equal to minPrice, keeps Minimum Fare.
     */
    private double minPrice;
    private double fixedPrice;
    /**
     * Added to the amount due for the credit amount, so 16.00 due with 0.50 gives 16.50; zero
     * hides the cash and credit row.
     */
    private double paymentSurcharge;
    /**
     * Goes into the QR link as mi, for example mi=3.5.
     */
    private double distance;
    /**
     * Starts true; false hides the tip row while this trip is shown.
     */
    private boolean tipApplicable = true;
    /**
     * When true the trip screen speaks the fare, for example Fare $12.50.
     */
    private boolean announcementON;

    public String getConfirmationNumber()
    {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber)
    {
        this.confirmationNumber = confirmationNumber;
    }

    public String getPaymentMethod()
    {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod)
    {
        this.paymentMethod = paymentMethod;
    }

    public String getTripPayStatus()
    {
        return tripPayStatus;
    }

    public void setTripPayStatus(String tripPayStatus)
    {
        this.tripPayStatus = tripPayStatus;
    }

    public double getCurrentFare()
    {
        return currentFare;
    }

    public void setCurrentFare(double currentFare)
    {
        this.currentFare = currentFare;
    }

    public double getCurrentExtra()
    {
        return currentExtra;
    }

    public void setCurrentExtra(double currentExtra)
    {
        this.currentExtra = currentExtra;
    }

    public double getCurrentTip()
    {
        return currentTip;
    }

    public void setCurrentTip(double currentTip)
    {
        this.currentTip = currentTip;
    }

    public double getTotal()
    {
        return total;
    }

    public void setTotal(double total)
    {
        this.total = total;
    }

    public double getPaidAmount()
    {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount)
    {
        this.paidAmount = paidAmount;
    }

    public double getCardBalance()
    {
        return cardBalance;
    }

    public void setCardBalance(double cardBalance)
    {
        this.cardBalance = cardBalance;
    }

    public double getMinPrice()
    {
        return minPrice;
    }

    public void setMinPrice(double minPrice)
    {
        this.minPrice = minPrice;
    }

    public double getFixedPrice()
    {
        return fixedPrice;
    }

    public void setFixedPrice(double fixedPrice)
    {
        this.fixedPrice = fixedPrice;
    }

    public double getPaymentSurcharge()
    {
        return paymentSurcharge;
    }

    public void setPaymentSurcharge(double paymentSurcharge)
    {
        this.paymentSurcharge = paymentSurcharge;
    }

    public double getDistance()
    {
        return distance;
    }

    public void setDistance(double distance)
    {
        this.distance = distance;
    }

    public boolean isTipApplicable()
    {
        return tipApplicable;
    }

    public void setTipApplicable(boolean tipApplicable)
    {
        this.tipApplicable = tipApplicable;
    }

    public boolean isAnnouncementON()
    {
        return announcementON;
    }

    public void setAnnouncementON(boolean announcementON)
    {
        this.announcementON = announcementON;
    }
}
