/*
 * Abstract column description whose type, encoding, scale and position details come from
 * subclasses. The base class keeps only a byte counter that callers can seed and step.
 */
package PrisaVan;

import java.nio.charset.Charset;

abstract class ColumnInfo extends BaseElement {

    private byte sequence;

    protected ColumnInfo(String text,
            String name, Context context) {
        super(text, name, context);
    }

    public abstract int getOrdinal();

    public abstract Charset getCharset();

    public abstract int getScale();

    public abstract TypeInfo getTypeInfo();

    public abstract Schema getSchema();

    public abstract MetadataInfo getMetadata();

    public abstract Locator getLocator();

    /**
     * Pre-increments, so after setSequence(5) the next call returns 6. Past 127 the byte wraps to
     * -128.
     */
    public byte nextSequence() {
        this.sequence++;
        return this.sequence;
    }

    public void setSequence(byte value) {
        this.sequence = value;
    }
}
