package cardpayment;

import com.meldenex.PaymentForm;

/**
 * Stand-in for the card-payment service that PaymentActivity charges. No payment service is
 * reached from here: every charge is declined. Only test code may set it to approve.
 */
public final class CardPaymentService {

    private static boolean approving = false;

    private CardPaymentService() {
    }

    /**
     * Charges the amount to the card in the form; true when the charge is approved.
     */
    public static boolean charge(PaymentForm card, String amount) {
        return approving;
    }
}
