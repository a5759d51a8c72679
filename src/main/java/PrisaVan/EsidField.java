/*
 * Holds a numeric code and a reason text and writes them through an EsidWriter in one of three
 * layouts chosen by variant. reset puts the field back to code 0 with an empty reason, which is
 * written as "00" with no reason.
 */
package PrisaVan;

class EsidField
{
    private int code;
    private String reason;
    
    public EsidField() {
        this.reset();
    }
    
    public void reset() {
        this.code = 0;
        this.reason = "";
    }
    
    public void setCode(final int code) {
        this.code = code;
    }
    
    public void setReason(final String reason) {
        this.reason = reason;
    }
    
    public void write(final EsidWriter writer, final int variant) {
        // Code 0 is written as "00" instead of going through EsidCodes.
        final String codeText = (this.code == 0) ? "00" : EsidCodes.toText(this.code);
        if (variant == 3) {
            // Variant 3 is the only layout that carries the reason, as a length in a 3-wide field
            // followed by the encoded bytes.
            final byte[] reasonBytes = TextEncoding.toBytes((this.code == 0) ? "" : EsidCodes.describe(this.code, this.reason));
            writer.write("F");
            writer.write(codeText);
            writer.writeLength(reasonBytes.length, 3, "ESID reson");
            writer.write(reasonBytes);
            writer.write(EsidProtocol.SEPARATOR);
        }
        else if (variant == 0) {
            writer.write("F");
            writer.write(codeText);
        }
        else {
            writer.write("F");
            writer.write(codeText);
            writer.write(EsidProtocol.SEPARATOR);
        }
    }
}
