package PrisaVan;

/**
 * Collects the bytes of an OFTP command: text in UTF-8, lengths as zero-padded decimal digits.
 */
class EsidWriter extends ByteBuffer
{
    public void write(String text)
    {
        append(TextEncoding.toBytes(text));
    }

    public void writeLength(int value, int width, String fieldName)
    {
        String digits = Integer.toString(value);
        if (value < 0 || digits.length() > width)
            throw new IllegalArgumentException("The length of the " + fieldName + " (" + value + ") does not fit in " + width + " digits.");
        write("0".repeat(width - digits.length()) + digits);
    }
}
