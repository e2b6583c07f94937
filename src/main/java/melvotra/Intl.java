/*
 * A single static hook for user-visible text, holding no state.
 */
package melvotra;

/**
 * Translates user-visible text. Only English ships, so the text comes back as given.
 */
public class Intl
{
    public static String intl(String text)
    {
        return text;
    }
}
