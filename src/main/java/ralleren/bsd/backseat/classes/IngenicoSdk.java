package ralleren.bsd.backseat.classes;

import ralleren.bsd.backseat.common.StaticDeclarations;

/**
 * The app's side of the Ingenico card reader.
 */
public class IngenicoSdk
{
    // Closes the card reader's loading state
    public void onLoadingFinish()
    {
        // Does nothing when no progress dialog exists or it is already hidden.
        if (StaticDeclarations.customProgressDialog != null && StaticDeclarations.customProgressDialog.isShowing())
        {
            StaticDeclarations.customProgressDialog.dismiss();
        }
    }
}
