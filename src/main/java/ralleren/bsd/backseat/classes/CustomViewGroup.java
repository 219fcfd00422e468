package ralleren.bsd.backseat.classes;

/**
 * Held by StaticDeclarations; the trip screen only tests it for null.
 */
public class CustomViewGroup
{
}
