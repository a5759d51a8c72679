package PrisaVan;

import java.util.List;

/**
 * CAPABILITY (0xE2, Sybase): the request and response capability bit masks.
 */
public class CapabilitiesToken extends TdsToken {
    public final int length;
    public final List<CapabilityEntry> entries;

    public CapabilitiesToken(int length, List<CapabilityEntry> entries) {
        super(226);
        this.length = length;
        this.entries = entries;
    }
}
