package de.dortevik.truthforfriends.api.entities;

/**
 * An age range, stored as an index into the range labels; it is sent to the server as that index.
 * -1 means no age.
 */
public class Age
{
    /**
     * The index is what the server receives, so reordering or inserting labels changes the meaning
     * of every stored age.
     */
    private static final String[] TEXTS = { "14-17", "18-24", "25-34", "35-44", "45-54", "55+" };

    private int value;

    public Age(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public String getText()
    {
        return getText(value);
    }

    public static int getCountOfAges()
    {
        return TEXTS.length;
    }

    /**
     * Gives "" for -1 and any other index outside the labels.
     */
    public static String getText(int index)
    {
        if(index < 0 || index >= TEXTS.length)
        {
            return "";
        }

        return TEXTS[index];
    }
}
