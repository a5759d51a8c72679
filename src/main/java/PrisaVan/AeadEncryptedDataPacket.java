/*
 * Decrypts a chunked AEAD encrypted data packet (tag 20), and writes or reads its header of
 * version, cipher, AEAD algorithm, chunk-size exponent and IV. initialize must run before
 * decryption: it sets the key, the counters and the buffer that fixes where chunks split.
 * decryptData collects input in chunkBuffer and passes it to processChunks. processChunks fills
 * plainBuffer one chunk at a time and builds a new cipher for each chunk. That cipher's nonce is
 * the IV XORed with the chunk's sequence number, and its associated data is the header plus that
 * number. At the end of input, the trailing bytes are split off as a final tag and checked against
 * computeFinalTag. Encryption is refused.
 */
package PrisaVan;

/**
 *  Represents the PGP AEAD Encrypted Data packet.
 */
public class AeadEncryptedDataPacket extends PgpPacket
{
	/**
	 * cipherAlgorithm, aeadAlgorithm and chunkSizeExponent are each one byte in the packet body,
	 * and each is also copied into every chunk's associated data; chunkSizeExponent is kept as an
	 * int and cast to a byte there.
	 */
	private byte cipherAlgorithm;
	private byte aeadAlgorithm;
	private int chunkSizeExponent;
	private byte[] iv;
	private byte[] authTag;

	private boolean streaming;
	/**
	 * Holds input read by decryptData until processChunks takes it; 8192 * 32 is 262144 bytes,
	 * twice the 131072-byte reads made there.
	 */
	private byte[] chunkBuffer = new byte[8192 * 32];
	private int chunkBufferLength;
	/**
	 * One chunk being assembled plus room for its tag; its length is the boundary processChunks
	 * splits on, so it exists only after initialize.
	 */
	private byte[] plainBuffer;
	private int plainBufferLength;
	/**
	 * Running total of bytes returned by the chunk ciphers; it becomes the last 8 bytes of the
	 * final tag's associated data.
	 */
	private long cipherBytes;
	/**
	 * Index of the next chunk; it is XORed into the nonce and written into the associated data,
	 * and it rises by one for each chunk processed.
	 */
	private long sequenceNumber;
	private byte[] key;
	private AeadCipher chunkCipher;

	/**
     * Initializes a new instance of the class.
     */
    public AeadEncryptedDataPacket()
    {
    	setTag(20);

		// set defaults
		cipherAlgorithm = 9;
		aeadAlgorithm = 2;
		// An exponent of 6 gives chunks of 1 << (6 + 6) = 4096 bytes once initialize runs.
		chunkSizeExponent = 6;

		sequenceNumber = 0;
		chunkBufferLength = 0;
		plainBufferLength = 0;
		cipherBytes = 0;
    }
    
    /**
     * Prepares the packet for chunked processing with the given key.
     * @param key Encryption key.
     * @param keyLength Encryption key length.
     * @throws DriverException
     */
    public void initialize(byte[] key, int keyLength)
		throws DriverException
	{
		syncState();

		streaming = true;
		// The chunk size is 2 to the power (exponent + 6), so the largest exponent readBody
		// accepts, 16, gives 4194304 bytes; the buffer adds the tag length so a full chunk and its
		// tag fit together.
		int chunkSize = 1 << (chunkSizeExponent + 6);
		plainBuffer = new byte[chunkSize + HexFormatter.authTagLength(aeadAlgorithm)];
		plainBufferLength = 0;
		cipherBytes = 0;
		// Counters restart, so the first chunk uses sequence number 0, and its nonce then equals
		// the IV.
		sequenceNumber = 0;
		// Only the first keyLength bytes of the key are kept, in a separate array.
		this.key = ByteUtils.copyRange(key, 0, keyLength);
	}

	@Override
	protected void writeBody(PacketBuffer buffer)
        throws DriverException
    {
        // An IV is always required; a stored tag is required only when output is not streaming.
        if (iv == null || !isStreamingOutput() && authTag == null)
            throw new DriverException(113, HexFormatter.errorMessage(113));

		// Four single bytes come before the IV, the same count that getOverhead returns.
		writeInt(buffer, 1, 1);
		writeInt(buffer, cipherAlgorithm, 1);
		writeInt(buffer, aeadAlgorithm, 1);
		writeInt(buffer, chunkSizeExponent, 1);
		buffer.write(iv, iv.length);

        if (authTag != null)
        	buffer.write(authTag, authTag.length);
    }

	@Override
	protected void readBody()
        throws DriverException
    {
        int version = readInt(1);
        if (version != 1)
        	throw new DriverException(108, "Do not support version "+version+" AEAD Encrypted Data Packet.");

        cipherAlgorithm = (byte)readInt(1);
        aeadAlgorithm = (byte)readInt(1);
        // The IV length is chosen before the algorithm check, but only algorithm 2 gets past that
        // check, so the IV read is always 15 bytes.
        int ivLength = ivLengthFor(aeadAlgorithm);

		if (aeadAlgorithm != 2)
		{
            throw new DriverException(108, "Do not support AEAD Algorithm ID "+aeadAlgorithm);
		}

        chunkSizeExponent = readInt(1);
        // Exponents above 16 are rejected, which caps chunks at 1 << 22 bytes.
        if (chunkSizeExponent > 16)
        	throw new DriverException(108, "Do not support chunk size octet "+chunkSizeExponent);

        // Streaming input reads only the IV here and leaves the rest for decryption; otherwise the
        // bytes returned by readBytes(-1) are kept as authTag, which writeBody writes back after
        // the IV.
        if (isStreamingInput())
        {
        	iv = new byte[ivLength];
        	read(iv, ivLength);
        	authTag = null;
        }
        else
        {
            iv = readBytes(ivLength);
            authTag = readBytes(-1);
        }
    }

	@Override
	public String toString()
    {
		syncState();

        super.toString();
        description.append("\r\n\tVersion: 1");
		description.append("\r\n\tCipher Algorithm: ");
        description.append(HexFormatter.cipherAlgorithmName(cipherAlgorithm));
        description.append("\r\n\tAEAD Algorithm: ");
        description.append(HexFormatter.aeadAlgorithmName(aeadAlgorithm));
		description.append("\r\n\tChunk Size: ");
		description.append(chunkSizeExponent);
        description.append("\r\n\tIV: ");
        if (iv != null)
			HexFormatter.appendHex(iv, iv.length, description);
        description.append("\r\n\tEncrypted Data: ");
        // Data is shown only as a placeholder when streaming, and a length is shown only for
        // streaming input.
        if (isStreamingInput() || isStreamingOutput())
        {
            description.append("[Dynamic Data]");
            if (isStreamingInput())
            {
            	description.append(", len = ");
            	description.append(getRemainingLength());
            }
        }
        return description.text();
    }

	@Override
    public int getOverhead()
    {	
    	return 4;
    }

	@Override
    protected void decryptData()
        throws DriverException
    {
		outputStart = 0;
		outputLength = 0;
		// At most 131072 bytes are read per pass, half of chunkBuffer's capacity.
		int capacity = 8192 * 16;
		byte[] source = new byte[capacity];
		boolean finalChunk = false;
		int read = 0;
		do
		{
			read = read(source, capacity);
			// Input counts as final once nothing remains after this read, so processChunks will
			// split the trailing tag off.
			if (!finalChunk && getRemainingLength() == 0)
				finalChunk = true;
			if (read > 0)
			{
				HexFormatter.copyBytes(source, 0, chunkBuffer, chunkBufferLength, read);
				chunkBufferLength += read;
			}
			if (chunkBufferLength > 0)
			{
				try
				{
					byte[] decrypted = processChunks(chunkBuffer, 0, chunkBufferLength, finalChunk);
					// chunkBuffer can be emptied because processChunks has already copied every
					// byte it was given into plainBuffer.
					chunkBufferLength = 0;
					if (decrypted != null && decrypted.length > 0)
					{
						if (decrypted.length + outputLength > outputBuffer.length)
						{
							byte[] temp = new byte[decrypted.length + outputLength];
							System.arraycopy(outputBuffer, 0, temp, 0, outputLength);
							outputBuffer = temp;
						}
						System.arraycopy(decrypted, 0, outputBuffer, outputLength, decrypted.length);
						outputLength += decrypted.length;
						// Returns after the first pass that yields plaintext, so the caller must
						// call again to get more; the loop goes on only while nothing has been
						// produced, the input is not final and the last read returned bytes.
						return;
					}
				}
				catch (Exception ex)
				{
					// Any failure, including a wrong final tag, is reported as error 130 with the
					// original exception attached.
					throw new DriverException(ex, 130, HexFormatter.errorMessage(130));
				}				
			}
		} while (!finalChunk && read > 0);
    }

	@Override
	protected void encryptData()
		throws DriverException
	{
		// This packet supports only decryption.
		throw new DriverException(123, HexFormatter.errorMessage(112));
	}

	@Override
	protected void finishData()
		throws DriverException
	{
		try
		{
			byte[] decrypted = SharedConstants.EMPTY_BYTES;
			// Without initialize, streaming is false and only an empty result is written;
			// otherwise whatever is in outputBuffer is processed as the last input.
			if (streaming)
				decrypted = processChunks(outputBuffer, 0, outputLength, true);
			writeOutput(decrypted, decrypted.length);
			outputLength = 0;
		}
		catch (Exception e)
		{
			throw new DriverException(e, 130, HexFormatter.errorMessage(130));
		}
	}

	private byte[] buildHeaderAad()
	{
		// 13 bytes: the packet header byte, version 1, cipher, AEAD algorithm and chunk exponent,
		// then the 8-byte sequence number at offsets 5 to 12; with tag 20 the first byte is 0xC0 |
		// 20 = 0xD4.
		byte[] header = new byte[13];
		header[0] = (byte)(0xC0 | getTag());
		header[1] = 0x01;
		header[2] = cipherAlgorithm;
		header[3] = aeadAlgorithm;
		header[4] = (byte)chunkSizeExponent;
		ByteUtils.putLong(sequenceNumber, header, 5, 8);
		return header;
	}

	private byte[] processChunks(byte[] input, int index, int count, boolean isLast)
		throws Exception
	{
		ByteArrayBuilder output = new ByteArrayBuilder();
		int inputRemaining = count;
		int chunkSize = plainBuffer.length;
		int authTagLength = HexFormatter.authTagLength(aeadAlgorithm);
		int pos = 0;
		while (pos < inputRemaining)
		{
			// An empty plainBuffer marks the start of a chunk, so a fresh cipher is built for the
			// current sequence number.
			if (plainBufferLength == 0)
			{				
				byte[] associatedData = buildHeaderAad();
				byte[] nonce = new byte[this.iv.length];
				buildNonce(nonce);
				chunkCipher = HexFormatter.createAeadCipher(cipherAlgorithm, aeadAlgorithm, key, nonce, associatedData, authTagLength, true);
			}

			int bytesRemaining = inputRemaining - pos;
			// Copies only as much as fills the chunk; anything left over stays in input for the
			// next pass of the loop.
			if (plainBufferLength < chunkSize)
			{
				int amountRequired = chunkSize - plainBufferLength;
				int copyLength = amountRequired > bytesRemaining ? bytesRemaining : amountRequired;
				System.arraycopy(input, index + pos, plainBuffer, plainBufferLength, copyLength);
				plainBufferLength += copyLength;
				pos += copyLength;
				bytesRemaining -= copyLength;
			}

			// the last bytes of the final input hold the final authentication tag
			boolean isFinalChunk = isLast && plainBufferLength <= chunkSize && bytesRemaining < authTagLength;
			// A chunk that is not full and not final waits for more input.
			if (plainBufferLength != chunkSize && !isFinalChunk)
				continue;

			byte[] tag = new byte[authTagLength];
			if (isFinalChunk)
			{
				// The tag is the tail of the data: with a tag length of 16 and 10 uncopied input
				// bytes, the last 6 bytes of plainBuffer plus those 10 form it, and plainBuffer
				// shrinks by 6. If plainBuffer was not filled, every byte was copied,
				// bytesRemaining is 0 and the whole tag comes from plainBuffer.
				int bytesFromPlainBuffer = authTagLength - bytesRemaining;
				plainBufferLength -= bytesFromPlainBuffer;
				System.arraycopy(plainBuffer, plainBufferLength, tag, 0, bytesFromPlainBuffer);
				System.arraycopy(input, index + pos, tag, bytesFromPlainBuffer, bytesRemaining);
			}

			if (plainBufferLength > 0)
			{
				byte[] cipher = chunkCipher.transform(plainBuffer, 0, plainBufferLength, true);
				cipherBytes += cipher.length;
				output.append(cipher);
				plainBufferLength = 0;
				// The increment comes after the chunk, so the final tag is built with the number
				// of chunks processed.
				sequenceNumber++;
			}

			if (!isFinalChunk)
				continue;

			// Reaching this point means the data is final; the loop stops here even if input bytes
			// remain.
			byte[] finalTag = computeFinalTag();
			if (!ByteUtils.equal(finalTag, tag))
				throw new DriverException(130, "Invalid final AEAD authentication tag.");

			break;
		}
		return output.toByteArray();
	}

	private byte[] computeFinalTag()
		throws Exception
	{
		int authTagLength = HexFormatter.authTagLength(aeadAlgorithm);
		byte[] associatedData = buildHeaderAad();
		// 21 bytes: the 13-byte header data with the total byte count appended at offset 13.
		byte[] finalAssociatedData = new byte[associatedData.length + 8];
		System.arraycopy(associatedData, 0, finalAssociatedData, 0, associatedData.length);
		ByteUtils.putLong(cipherBytes, finalAssociatedData, 13, 8);
		byte[] nonce = new byte[this.iv.length];
		buildNonce(nonce);
		chunkCipher = HexFormatter.createAeadCipher(cipherAlgorithm, aeadAlgorithm, key, nonce, finalAssociatedData, authTagLength, false);
		// Finishing with empty input yields only the tag to compare.
		return chunkCipher.finish(SharedConstants.EMPTY_BYTES, 0, 0, true);
	}

	private int ivLengthFor(int aeadAlgorithm)
	{
		// Algorithm 2 uses a 15-byte IV; any other value gives 16.
		if (aeadAlgorithm == 2)
			return 15;

		return 16;
	}

	private void buildNonce(byte[] nonce)
	{
		HexFormatter.copyBytes(iv, 0, nonce, 0, nonce.length);
		// For a 15-byte IV the offset is 7, so bytes 7 through 14 are XORed with the sequence
		// number; sequence 0 leaves the nonce equal to the IV.
		int offset = nonce.length - 8;
		long currentNonce = ByteUtils.getLong(nonce, offset, 8);
		currentNonce ^= sequenceNumber;
		ByteUtils.putLong(currentNonce, nonce, offset, 8);
	}
}
