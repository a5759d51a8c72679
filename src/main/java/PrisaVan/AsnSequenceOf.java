package PrisaVan;

import java.util.ArrayList;
import java.util.List;

/**
 * An ASN.1 SEQUENCE OF (or SET OF, by tag) elements that createElement makes when decoding.
 */
public abstract class AsnSequenceOf extends AsnElement {
    protected int tag = 0x30;
    public final List<AsnElement> elements = new ArrayList<>();

    /** A new, empty element of the kind this sequence holds. */
    protected abstract AsnElement createElement();

    @Override
    public void decode(byte[] der, int[] pos) throws DriverException {
        int end = readHeader(der, pos, tag) + pos[0];
        elements.clear();
        while (pos[0] < end) {
            AsnElement element = createElement();
            element.decode(der, pos);
            elements.add(element);
        }
        if (pos[0] != end)
            throw new AsnException(221, "ASN.1 element overruns its sequence.");
    }
}
