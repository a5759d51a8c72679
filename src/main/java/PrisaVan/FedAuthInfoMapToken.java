package PrisaVan;

import java.util.HashMap;

/**
 * FEATUREEXTACK (0xAE): the acknowledged login features, feature id to its data.
 */
public class FedAuthInfoMapToken extends TdsToken {
    public final HashMap<Integer, byte[]> features;

    public FedAuthInfoMapToken(HashMap<Integer, byte[]> features) {
        super(174);
        this.features = features;
    }
}
