/*
 * DER sequence of relative distinguished names: each element is encoded into a nested writer, then
 * wrapped with the tag set in the constructor and written to the caller's writer.
 */
package PrisaVan;

class RdnSequence extends AsnSequenceOf {
    public RdnSequence() {
        tag = 48 ;
    }

    @Override
    public void encode(DerWriter asn) throws DriverException {
        DerWriter sequence = new DerWriter();

        // A non-RDN element throws code 222, and since output goes to the nested writer first,
        // nothing reaches asn.
        for (int i = 0; i < elements.size(); i++) {
            if (!(elements.get(i) instanceof RelativeDistinguishedName)) {
                throw new DriverException(222, "Type validation error in RDNSequence.");
            }

            RelativeDistinguishedName rdn = (RelativeDistinguishedName) elements.get(i);

            rdn.encode(sequence);
        }

        sequence.wrapWithTag(tag);
        asn.write(sequence.toByteArray());
    }

    @Override
    protected AsnElement createElement() {
        return new RelativeDistinguishedName();
    }
}
