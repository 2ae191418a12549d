package mediba.ad.sdk.android.openx.iconad;

/**
 * Stand-in for the MedibaAd SDK's listener base class. The SDK never calls it here.
 */
public class MasIconAdListener {
}
