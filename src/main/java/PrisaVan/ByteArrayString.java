/*
 * Packet element configured by fixed setup values whose toString appends each of its first
 * getLength() bytes as hex, each preceded by a comma, to the base text.
 */
package PrisaVan;

class ByteArrayString extends PacketBase {
    public ByteArrayString() {
        super();
        setup(21, 4, false);
        format = 3;
    }

    @Override
    public String toString() {
        super.toString();
        byte[] buf = getBytes();
        for (int i = 0; i < getLength(); i++) {
            text.append(", ");
            text.append(HexFormatter.formatByte(buf[i]));
        }
        return text.build();
    }
}
