package PrisaVan;

/**
 * A "name" (get) or "name=value" (set) request for a property of an HTTP component
 * (a Setting under the names the HTTP components use).
 */
public class PropertyRequest extends Setting
{
    public PropertyRequest(String pair)
    {
        super(pair);
    }

    public boolean isGet()
    {
        return isEmpty();
    }

    public boolean booleanValue()
    {
        return getBoolean();
    }

    public String stringValue()
    {
        return getString();
    }

    public String keywordValue()
    {
        return getString();
    }

    /** The value, or null when it is empty. */
    public String nullableStringValue()
    {
        return getString().length() == 0 ? null : getString();
    }
}
