package PrisaVan;

/**
 * The OFTP End Session (ESID) reason codes (RFC 5024 section 5.3.3) and their texts.
 */
class EsidCodes
{
    private static final String[] TEXTS = {
        "Normal session termination",
        "Command not recognised",
        "Protocol violation",
        "User code not known",
        "Invalid password",
        "Local site emergency close down",
        "Command contained invalid data",
        "Exchange Buffer size error",
        "Resources not available",
        "Time out",
        "Mode or capabilities incompatible",
        "Invalid challenge response",
        "Secure authentication requirements incompatible"
    };

    /** The two-digit reason code (ESIDREAS). */
    public static String toText(int code)
    {
        return String.format("%02d", code);
    }

    /** The reason text (ESIDREAST): the given reason, else the standard text of the code. */
    public static String describe(int code, String reason)
    {
        if (reason != null && reason.length() > 0)
            return reason;
        if (code >= 0 && code < TEXTS.length)
            return TEXTS[code];
        return code == 99 ? "Unspecified Abort code" : "";
    }
}
