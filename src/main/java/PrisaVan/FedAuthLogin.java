/*
 * Runs a federated-authentication login in two calls that must come in order: connect() sends the
 * prelogin, negotiates TLS and, unless authType is 1, sends a login7 request with a
 * federated-authentication feature and reads back the service principal name and authority.
 * login() then sends the access token, either inside a full login7 packet for authType 1 or as a
 * separate token packet. processResponse stores the server's major version from the prelogin
 * reply, which buildLoginPacket uses to pick the login7 version.
 */
package PrisaVan;

import java.util.ArrayList;
import java.util.UUID;

class FedAuthLogin extends LoginSequence {
    private final TdsSettings tdsSettings;
    protected int authType;
    private String spn = "";
    protected int fedAuthLibrary = 0;

    private String stsUrl = "";
    private byte[] accessToken = new byte[0];
    private int serverMajorVersion;
    private PropertyBag settings;

    public FedAuthLogin(TdsChannel comm, ConnectionProperties property, TdsSettings tdsSettings, PropertyBag info, int authType) throws Exception {
        super(comm, property);
        this.tdsSettings = tdsSettings;
        this.settings = info;
        
        this.authType = authType;
        // authType 2 and 3 select library values 2 and 1, written later in the type 2/3 feature
        // block; other types keep 0.
        if(authType == 2) {
            fedAuthLibrary = 2;
        } else if(authType == 3) {
            fedAuthLibrary = 1;
        }
        
        // The persisted token is only a starting value; login() replaces it from the
        // oauthaccesstoken property or fails.
        String accessToken = this.settings.getProperty("_persist_oauthaccesstoken");
        if (!StringUtils.isNullOrEmpty(accessToken)) {
        	this.accessToken = ByteConverter.toBytes(accessToken, CharsetConstants.TOKEN_ENCODING);
        }
    }

    @Override
    void connect() throws Exception {
        // State is set before each send because processResponse rejects a server that doesn't
        // require federated authentication only while state is the initial prelogin.
        state = LoginState.SENT_INITIAL_PRELOGIN_PACKET;
        processResponse(sendPrelogin(channel, tdsSettings.encrypt), tdsSettings);

        // Send TLS/SSL negotiation packet.
        state = LoginState.SENT_TLS_SSL_NEGOTIATION_PACKET;
        // The handshake is set on the channel in every case but attached to secureStream only when
        // encrypt is on; login() clears it from the channel afterwards when encrypt is off.
        TlsHandshake handshake = new TlsHandshake(channel, tdsSettings);
        negotiateTls(handshake);
        if (tdsSettings.encrypt) {
            secureStream.attach(handshake);
        }
        channel.setTls(handshake);
        
        // With authType 1 the token goes out in login() inside the first login7 packet, so no
        // federated-info exchange happens here.
        if(authType == 1) {
        	return;
        }

        // Send login7 packet with FedAuth extension option. In response,
        // we get the FedAuthInfo token, which contains the service principal name.
        state = LoginState.SENT_LOGIN7_RECORD_WITH_FEDERATED_AUTHENTICATION_INFORMATION_REQUEST;
        TdsReader rd = buildLoginPacket();
        ArrayList tokens = new ArrayList();
        TdsTokenCodec.readTokens(rd, tokens, tdsSettings.tdsVersion);
        TokenMessageFormatter.logTokens(channel.trace, null, -1, tokens, 2);
        TokenMessageFormatter.throwOnErrorToken(170, tokens);

        // The scan stops at the first FedInfoToken; an environment change of type 20 before it
        // aborts with a RoutingException built from its protocol, port and server. Without either
        // token, spn and stsUrl stay empty strings.
        for (TdsToken t : (ArrayList<TdsToken>) tokens) {
            if (t instanceof FedInfoToken) {
                spn = ((FedInfoToken)t).spn;
                stsUrl = ((FedInfoToken)t).authority;
                break;
            } else if(t instanceof EnvChangeToken) {
            	EnvChangeToken envChange = (EnvChangeToken)t;
            	if(envChange.type == 20) {
            		RoutingInfo routing = (RoutingInfo)envChange.value;
            		throw new RoutingException(routing.protocol, routing.port, routing.server);
            	}
            }
        }

        // Save the SPN in settings.
        settings.setProperty("_persist_spn", spn);
        // Fill in the tenant if none is set yet.
        if (StringUtils.isNullOrEmpty(settings.getProperty("AzureTenant"))) {
        	settings.setProperty("AzureTenant", TokenMessageFormatter.extractTenant(stsUrl));
        }
    }

    @Override
    void login() throws Exception {
    	loadAccessToken();
    	
    	if(authType == 1) {
    		// Send the access token within the complete login7 packet.
    		state = LoginState.SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN;
        	TdsReader rd = buildLoginPacket();
        	processResponse(TdsTokenCodec.readResponse(rd, tdsSettings.tdsVersion), tdsSettings);
    	} else {
    		state = LoginState.SENT_LOGIN7_RECORD_WITH_COMPLETE_AUTHENTICATION_TOKEN;
    		TdsReader rd = buildTokenPacket();
        	processResponse(TdsTokenCodec.readResponse(rd, tdsSettings.tdsVersion), tdsSettings);
    	} 
        state = LoginState.LOGGED_IN;

        // Leave encryption on if it was explicitly requested.  Otherwise,
        // turn it off as soon as we are done logging in.
        if (!tdsSettings.encrypt) {
            channel.setTls(null);
        }
    }

    @Override
    protected void processResponse(ServerResponse response, TdsSettings tdsSettings) throws Exception {
        boolean fFedAuthRequired = false;
        for (ResponseOption option : response.getOptions()) {
            // Parse out the FEDAUTHREQUIRED option value.
            if (option.id == 6) {
                // A missing, empty or non-byte-array value leaves the flag false; only a first
                // byte of 0x01 sets it.
                fFedAuthRequired = (option.value instanceof byte[] && ((byte[])option.value).length > 0 && ((byte[])option.value)[0] == 0x01);
            }

            if(option.id == 0) {
            	// The first byte of option 0, read as a signed byte, becomes the server major
            	// version, or 0 when absent.
            	serverMajorVersion = (option.value instanceof byte[] && ((byte[])option.value).length > 0 ? ((byte[])option.value)[0]:0);
            }
        }

        // The server does not require federated authentication
        if (!fFedAuthRequired && state == LoginState.SENT_INITIAL_PRELOGIN_PACKET) {
            throw DriverMessages.newException("Federated authentication is not supported on server.");
        }

        super.processResponse(response, tdsSettings);
    }

    /**
     * Sends the prelogin packet and returns the server's response.
     */
    @Override
    protected ServerResponse sendPrelogin(TdsChannel comm, boolean encrypt) throws Exception {
        TdsPacketWriter pw = new TdsPacketWriter();

        // Pairs of option id and data length
        ArrayList<Integer> options = new ArrayList<>();
        // The list holds id and length pairs; the optional 36-byte entry is added only for
        // tdsVersion at or above the constant, and the same test gates writing its data below.
        options.add(0);
        options.add(6);
        options.add(1);
        options.add(1);
        if (tdsSettings.tdsVersion >= 67108980L) {
            options.add(5);
            options.add(36);
        }
        options.add(2);
        options.add(1);
        options.add(3);
        options.add(4);
        options.add(4);
        options.add(1);
        options.add(6);
        options.add(1);

        // Option headers take five bytes each, followed by a terminator byte
        int offset = options.size() / 2 * 5 + 1;
        // Example: without the optional entry there are 6 pairs, so data starts at 6*5+1 = 31 and
        // the offsets run 31, 37, 38, 39, 43, 44; with it, 7 pairs start at 36. Short.reverseBytes
        // swaps the two bytes of each offset and length before writing.
        for (int idx = 0; idx < options.size(); idx += 2) {
            int optionId = options.get(idx);
            int length = options.get(idx + 1);
            pw.writeByte(optionId);
            pw.writeShort(Short.reverseBytes((short) offset));
            pw.writeShort(Short.reverseBytes((short) length));
            offset += length;
        }
        pw.writeByte(255);

        // Data must follow in the same order and lengths as the headers: 6 bytes, 1, the optional
        // 36, then 1, 4, 1 and 1.
        pw.writeInt(16);
        pw.writeShort(0);
        pw.writeByte(1);
        if (tdsSettings.tdsVersion >= 67108980L) {
            // Two random UUIDs in wire byte order plus four fixed bytes make the 36 bytes its
            // header announces.
            byte[] traceData = new byte[36];
            System.arraycopy(uuidToBytes(UUID.randomUUID()), 0, traceData, 0, 16);
            System.arraycopy(uuidToBytes(UUID.randomUUID()), 0, traceData, 16, 16);
            System.arraycopy(new byte[]{1, 0, 0, 0}, 0, traceData, 32, 4);
            pw.writeBytes(traceData);
        }
        pw.writeByte(0);
        pw.writeInt(1);
        pw.writeByte(0);
        pw.writeByte(1);

        TdsStream rd = comm.sendPacket(pw.toByteArray(), (short) 18);
        return new ServerResponse(rd);
    }

    private TdsReader buildLoginPacket() throws Exception {
		int featureDataLength = 0;
		int fedAuthFlags = 0;
		byte optionFlag1 = (byte) 0xE0;
		byte optionFlag2 = 0x03;
		byte typeFlags = StringUtils.equalsIgnoreCase("ReadOnly", tdsSettings.applicationIntent) ? (byte) 0x20 : 0x00;
		byte optionFlag3 = 0x10;
		String username = "";
		String hostname = tdsSettings.hostName;
		String appname = StringUtils.isNullOrEmpty(tdsSettings.applicationName) ? tdsSettings.programName : tdsSettings.applicationName;
		String servername = tdsSettings.hostName;

		String database = tdsSettings.database;
		int verLittleEndian = 0x06000000;
		byte[] mac = new byte[6];

		TdsPacketWriter featureExtBuffer = new TdsPacketWriter();

		// Only types 1, 2 and 3 add feature data; any other authType sends login7 with an empty
		// feature buffer.
		switch (authType) {
		case 1: {
			byte library = (byte) (fedAuthFlags | 2);
			// The length counts one options byte, four length bytes and the token, so a 100-byte
			// token gives 105; the options byte is 2 | 1 = 3.
			int dataLength = featureDataLength + 5 + accessToken.length;
			byte options = (byte) (library | 1);

			featureExtBuffer.writeByte(2);
			featureExtBuffer.writeIntLE(dataLength);
			featureExtBuffer.writeByte(options);
			featureExtBuffer.writeIntLE(accessToken.length);
			featureExtBuffer.writeBytes(accessToken);

			// Four more blocks follow, each an id byte and a little-endian length: ids 4 and 9
			// carry one data byte each, ids 10 and 11 carry none.
			featureExtBuffer.writeByte(4);
			featureExtBuffer.writeIntLE(1);
			featureExtBuffer.writeByte(1);

			featureExtBuffer.writeByte(9);
			featureExtBuffer.writeIntLE(1);
			featureExtBuffer.writeByte(2);

			featureExtBuffer.writeByte(10);
			featureExtBuffer.writeIntLE(0);

			featureExtBuffer.writeByte(11);
			featureExtBuffer.writeIntLE(0);
			break;
		}

		case 2:
		case 3: {
			// Here the block holds only the options byte 4 | 1 = 5 and the library byte, so its
			// length is 2.
			byte library = (byte) (fedAuthFlags | 4);
			featureDataLength += 2;
			byte options = (byte) (library | 1);

			featureExtBuffer.writeByte(2);
			featureExtBuffer.writeIntLE(featureDataLength);
			featureExtBuffer.writeByte(options);
			featureExtBuffer.writeByte(fedAuthLibrary);
			break;
		}

		default:
			break;
		}
		
		long tdsVersion;
		// serverMajorVersion is set while connect() processes the prelogin reply; until then it is
		// 0 and the last branch is taken.
		if (this.serverMajorVersion >= 11 ) {
			tdsVersion = 1946157060L;
		} else if(this.serverMajorVersion >= 10 ) {
			tdsVersion = 1930100739L;
		} else {
			tdsVersion = 1913192450L;
		}
        
		TdsPacketWriter pw = new TdsPacketWriter();
		
		TdsTokenCodec.writeLogin7Packet(pw, tdsVersion, tdsSettings.packetSize, verLittleEndian, optionFlag1, optionFlag2, typeFlags, optionFlag3, hostname, appname, servername, ProductInfo.productName, database, mac, featureExtBuffer.toByteArray());
		
        byte[] bytes = pw.toByteArray();
        return channel.sendPacket(bytes, (short) 0x10);
    }

    protected TdsReader buildTokenPacket() throws Exception {
        byte[] accessToken = this.accessToken;

        // Example: a 100-byte token gives packetSize 104 and tokenSize 100, both written
        // little-endian ahead of the token and sent as packet type 0x08.
        int packetSize = 4 + accessToken.length;
        int tokenSize = packetSize - 4;
        
        TdsPacketWriter pw = new TdsPacketWriter();
        pw.writeIntLE(packetSize);
        pw.writeIntLE(tokenSize);
        pw.writeBytes(accessToken);
        return channel.sendPacket(pw.toByteArray(), (short) 0x08);
    }

    private void loadAccessToken() throws Exception {
    	// A missing or empty oauthaccesstoken property fails with a coded data-source exception
    	// before any token is sent.
    	if (StringUtils.isNullOrEmpty(settings.getProperty("oauthaccesstoken"))) {
			throw DriverMessages.newCodedException(ErrorCategory.DATA_SOURCE,
					327683,
					"The OAuth access token is required.");
		} else {
    		accessToken = ByteConverter.toBytes(settings.getProperty("oauthaccesstoken"), CharsetConstants.TOKEN_ENCODING);
    	}
    }
    
    static byte[] uuidToBytes(java.util.UUID uuid) {
        // Both halves are written big-endian, then bytes 0-3 are reversed and bytes 4-5 and 6-7
        // swapped, leaving the last eight as they are: 00112233-4455-6677-8899-aabbccddeeff
        // becomes 33 22 11 00 55 44 77 66 88 99 aa bb cc dd ee ff.
        long msb = uuid.getMostSignificantBits(), lsb = uuid.getLeastSignificantBits();
        byte[] buffer = new byte[16];

        writeLong(msb, buffer, 0);
        writeLong(lsb, buffer, 8);
        // reorder to conform with byte order on the wire
        byte tmp = 0;
        tmp = buffer[0]; buffer[0] = buffer[3]; buffer[3] = tmp;
        tmp = buffer[1]; buffer[1] = buffer[2]; buffer[2] = tmp;
        tmp = buffer[4]; buffer[4] = buffer[5]; buffer[5] = tmp;
        tmp = buffer[6]; buffer[6] = buffer[7]; buffer[7] = tmp;

        return buffer;
    }

    static void writeLong(long value, byte[] dst, int dstPos) {
        // Writes the most significant byte first into dst[dstPos] through dst[dstPos+7], so the
        // caller must leave eight bytes of room.
        dst[dstPos  ] = (byte) ((value >> 56) & 0xFF);
        dst[dstPos+1] = (byte) ((value >> 48) & 0xFF);
        dst[dstPos+2] = (byte) ((value >> 40) & 0xFF);
        dst[dstPos+3] = (byte) ((value >> 32) & 0xFF);
        dst[dstPos+4] = (byte) ((value >> 24) & 0xFF);
        dst[dstPos+5] = (byte) ((value >> 16) & 0xFF);
        dst[dstPos+6] = (byte) ((value >> 8) & 0xFF);
        dst[dstPos+7] = (byte) ((value >> 0) & 0xFF);
    }
}
