package ralleren.bsd.backseat.classes;

public class Utils
{
    // Returns the fallback for null, empty or non-numeric text
    public static double tryParseDouble(String text, double fallback)
    {
        try
        {
            // Double.parseDouble trims surrounding spaces and ignores the locale, so "12,50" gives
            // the fallback.
            return Double.parseDouble(text);
        }
        catch (NullPointerException | NumberFormatException ex)
        {
            return fallback;
        }
    }
}
