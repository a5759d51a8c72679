/*
 * Converts between bytes and OpenPGP packet objects. fromHeader turns a header byte into a packet
 * of the matching class. decode walks a byte range and readStream reads one packet from a
 * PacketStream; both read the length field through PgpPacket.decodeLength and join new-format
 * partial-length chunks into one body. For streaming packet types, readStream reads only the
 * leading header (for literal data, also the name) and records how many body bytes stay on the
 * stream. encode and encodeRange write a header byte, a length field and the body for each packet.
 * Malformed input throws DriverException 105 and an unsupported tag 107.
 */
package PrisaVan;

import java.util.Vector;

@SuppressWarnings("rawtypes")
public class PacketCodec {
   /**
    * Bit 6 selects the new format. Tags 1 to 14 and 17 to 21 get their own classes; 15 and 16
    * reach the default branch, a plain PgpPacket that stores the tag. Tags outside 1 to 21 return
    * null, which callers turn into error 107.
    */
   public static PgpPacket fromHeader(byte b) {
      boolean newFormat = HexFormatter.isBitSet(b, 6);
      PgpPacket packet = null;
      int tag = HexFormatter.getPacketTag(b);

      if (tag > 0 && tag < 22) {
         switch(tag) {
         case 1:
            packet = new PublicKeyEncryptedSessionKeyPacket();
            break;
         case 2:
            packet = new SignaturePacket();
            break;
         case 3:
            packet = new SymmetricKeyEncryptedSessionKeyPacket();
            break;
         case 4:
            packet = new OnePassSignaturePacket();
            break;
         case 5:
            packet = new SecretKeyPacket();
            break;
         case 6:
            packet = new PublicKeyPacket();
            break;
         case 7:
            packet = new SecretSubkeyPacket();
            break;
         case 8:
            packet = new CompressedDataPacket();
            break;
         case 9:
            packet = new SymmetricallyEncryptedDataPacket();
            break;
         case 10:
            packet = new MarkerPacket();
            break;
         case 11:
            packet = new LiteralDataPacket();
            break;
         case 12:
            packet = new TrustPacket();
            break;
         case 13:
            packet = new UserIdPacket();
            break;
         case 14:
            packet = new PublicSubkeyPacket();
            break;
         case 17:
            packet = new UserAttributePacket();
            break;
         case 18:
            packet = new IntegrityProtectedDataPacket();
            break;
         case 19:
            packet = new ModificationDetectionCodePacket();
            break;
         case 20:
            packet = new AeadEncryptedDataPacket();
            break;
         case 21:
            packet = new PaddingPacket();
            break;
         default:
            packet = new PgpPacket();
            packet.setTag(tag);
         }

         packet.setNewFormat(newFormat);
         return packet;
      } else {
         return null;
      }
   }

   public static boolean isEmpty(PgpPacket p) {
      return p.getLength() <= 0;
   }

   public static void decodeAll(Vector packets, byte[] data, int length) {
      decode(packets, data, 0, length);
   }

   /**
    * Appends each packet found in data[startOffset, startOffset+length) to packets, in order. When
    * data is null or HexFormatter.length(data) is below that end, it returns without adding
    * anything; a malformed packet throws after the earlier ones were added.
    */
   public static void decode(Vector packets, byte[] data, int startOffset, int length) {
      int offset = startOffset;
      int totalLen = startOffset + length;
      if (data != null && HexFormatter.length(data) >= totalLen) {
         ByteBuffer body = new ByteBuffer();

         while(offset < totalLen) {
            body.reset();
            byte header = data[offset++];
            // Bit 7 must be set in every header byte.
            if (!HexFormatter.isBitSet(header, 7)) {
               throw new DriverException(105, HexFormatter.getErrorMessage(105));
            }

            PgpPacket packet = fromHeader(header);
            if (packet == null) {
               throw new DriverException(107, HexFormatter.getErrorMessage(107));
            }

            byte[] lengthBytes = new byte[5];

            // One pass per length field: a new-format packet reads a fresh first length octet on
            // each pass and repeats while that octet marks a partial length, appending each chunk
            // to body. An old-format packet takes its length type from the header byte and makes a
            // single pass.
            do {
               if (packet.isNewFormat()) {
                  if (offset >= totalLen) {
                     throw new DriverException(105, HexFormatter.getErrorMessage(105));
                  }

                  lengthBytes[0] = data[offset++];
               } else {
                  lengthBytes[0] = header;
               }

               // With true, decodeLength gives how many more length bytes follow the first;
               // lengthBytes has room for four.
               long lengthLength = PgpPacket.decodeLength(lengthBytes, packet.isNewFormat(), true);
               if (offset + lengthLength > totalLen) {
                  throw new DriverException(105, HexFormatter.getErrorMessage(105));
               }

               for(int i = 0; i < lengthLength; ++i) {
                  lengthBytes[i + 1] = data[offset++];
               }

               long bodyLength = PgpPacket.decodeLength(lengthBytes, packet.isNewFormat(), false);
               if (bodyLength > Integer.MAX_VALUE) {
                  throw new DriverException(105, "Cannot decode PGP Packet: packets larger than 2GB are not supported in memory mode.");
               }

               // An old-format negative length means the body runs to the end of the range, so the
               // rest is taken and the outer loop ends.
               if (!packet.isNewFormat() && bodyLength < 0L) {
                  body.appendAll(ArrayUtils.subArray(data, offset, totalLen - offset));
                  offset = totalLen;
               } else {
                  if (bodyLength > totalLen - offset) {
                     throw new DriverException(105, HexFormatter.getErrorMessage(105));
                  }

                  body.appendAll(ArrayUtils.subArray(data, offset, (int)bodyLength));
                  offset += (int)bodyLength;
               }
            } while(packet.isNewFormat() && PgpPacket.isPartialLength(lengthBytes[0]));

            packet.setBody(body.getBytes(), body.size());
            packets.add(packet);
         }

      }
   }

   /**
    * Reads at most one packet; a first byte of zero or less leaves packets unchanged. The packet
    * is added before its body is read, so if a later read throws it stays in the list without a
    * body.
    */
   public static void readStream(PacketStream stream, Vector packets) {
      PgpPacket packet = null;
      int nextPacketTag = stream.readByte();
      if (nextPacketTag > 0) {
         byte header = (byte)(nextPacketTag & 255);
         if (!HexFormatter.isBitSet(header, 7)) {
            throw new DriverException(105, HexFormatter.getErrorMessage(105));
         }

         packet = fromHeader(header);
         if (packet == null) {
            throw new DriverException(107, HexFormatter.getErrorMessage(107));
         }

         packets.add(packet);
         byte[] lengthBytes = new byte[5];
         byte[] buffer = new byte[131072];
         // Set while a partial-length literal chunk ends before its header and name are complete,
         // which forces another length field to be read.
         boolean continueSkipLoop = false;
         ByteBuffer body = new ByteBuffer();

         // Repeats while continueSkipLoop is set, or for a non-streaming new-format packet whose
         // first length octet marks a partial chunk.
         do {
            if (packet.isNewFormat()) {
               int b = stream.readByte();
               if (b < 0) {
                  throw new DriverException(105, HexFormatter.getErrorMessage(105));
               }

               lengthBytes[0] = (byte)b;
            } else {
               lengthBytes[0] = header;
            }

            long lengthLength = PgpPacket.decodeLength(lengthBytes, packet.isNewFormat(), true);

            for(int i = 0; i < lengthLength; ++i) {
               int b = stream.readByte();
               if (b < 0) {
                  throw new DriverException(105, HexFormatter.getErrorMessage(105));
               }

               lengthBytes[i + 1] = (byte)b;
            }

            long bodyLength = PgpPacket.decodeLength(lengthBytes, packet.isNewFormat(), false);
            // Reads the whole body now in reads of at most 131072 bytes; length -1 means read
            // until the stream returns nothing, while a fixed length that ends early throws 105.
            if (!packet.isStreaming()) {
               while(bodyLength > 0L || bodyLength == -1L) {
                  int count = stream.readInto(buffer, bodyLength != -1L && bodyLength < 131072L ? (int)bodyLength : 131072);
                  if (count > 0) {
                     body.append(buffer, count);
                     if (bodyLength != -1L) {
                        bodyLength -= count;
                     }
                  } else {
                     if (bodyLength == -1L) {
                        break;
                     }

                     throw new DriverException(105, HexFormatter.getErrorMessage(105));
                  }
               }
            } else {
               // Streaming packets keep the stream and read only their leading bytes here;
               // setRemainingLength records what is left for the packet to read.
               StreamingPacket streamingPacket = (StreamingPacket)packet;
               boolean partial = false;
               streamingPacket.setStream(stream);
               if (packet.isNewFormat()) {
                  partial = PgpPacket.isPartialLength(lengthBytes[0]);
                  streamingPacket.setPartial(partial);
               }

               long skip;
               if (packet.getTag() == 11) {
                  LiteralDataPacket ldp = (LiteralDataPacket)packet;
                  // Partial chunks may end inside the name, so the header is read only on the
                  // first chunk and each chunk is checked against headerEnd. Example with header
                  // length 6, a 512-byte first chunk and name length 10: bytesRead 6, skip 506,
                  // headerEnd 16, remainingLength 6 + 506 - 16 = 496, so skip becomes 10 and 496
                  // bytes stay on the stream.
                  if (partial || continueSkipLoop) {
                     int bytesRead = body.size();
                     int headerRead;
                     if (bytesRead == 0) {
                        headerRead = stream.readInto(buffer, streamingPacket.getHeaderLength());
                        if (headerRead != streamingPacket.getHeaderLength()) {
                           throw new DriverException(105, HexFormatter.getErrorMessage(105));
                        }

                        body.append(buffer, streamingPacket.getHeaderLength());
                        bytesRead = headerRead;
                     } else {
                        headerRead = 0;
                     }

                     skip = bodyLength - headerRead;
                     int nameLen = ldp.getNameLength(body.getBytes());
                     int headerEnd = streamingPacket.getHeaderLength() + nameLen;
                     long remainingLength = bytesRead + skip - headerEnd;
                     // skip still covers the rest of this chunk, so all of it is appended to body.
                     if (remainingLength < 0L) {
                        // the literal header is not complete yet, read the next chunk as well
                        continueSkipLoop = true;
                     } else {
                        continueSkipLoop = false;
                        skip = headerEnd - bytesRead;
                        streamingPacket.setRemainingLength(remainingLength);
                     }
                  } else {
                     int bytesRead = stream.readInto(buffer, streamingPacket.getHeaderLength());
                     if (bytesRead < streamingPacket.getHeaderLength()) {
                        throw new DriverException(105, HexFormatter.getErrorMessage(105));
                     }

                     // With one length field, the name length comes from the header bytes in
                     // buffer; the remaining count excludes both header and name, and skip then
                     // reads the name into body.
                     streamingPacket.setRemainingLength(bodyLength - streamingPacket.getHeaderLength() - ldp.getNameLength(buffer));
                     skip = ldp.getNameLength(buffer);
                     body.append(buffer, streamingPacket.getHeaderLength());
                  }
               } else {
                  // Other streaming types read just their header, through the skip loop below.
                  streamingPacket.setRemainingLength(bodyLength - streamingPacket.getHeaderLength());
                  skip = streamingPacket.getHeaderLength();
               }

               // Appends what is skipped to body; a read of zero bytes or less before skip reaches
               // zero throws 105.
               while(skip > 0L) {
                  int count = stream.readInto(buffer, skip != -1L && skip < 131072L ? (int)skip : 131072);
                  if (count <= 0) {
                     throw new DriverException(105, HexFormatter.getErrorMessage(105));
                  }

                  body.append(buffer, count);
                  skip -= count;
               }
            }
         } while(continueSkipLoop || !packet.isStreaming() && packet.isNewFormat() && PgpPacket.isPartialLength(lengthBytes[0]));

         packet.setBody(body.getBytes(), body.size());
      }

   }

   public static void encode(Vector packets, ByteBuffer output) {
      if (packets != null) {
         encodeRange(packets, 0, packets.size(), output);
      }
   }

   /**
    * Writes packets[start, end) to output. An old-format header holds bit 7, the tag's low 4 bits
    * shifted left by 2, and a length type in the low 2 bits: 0 for one length byte, 1 for two, 2
    * for four. Example: tag 2 with a 300-byte body gives 128 | 8 | 1 = 137 and two length bytes. A
    * new-format header is 128 | 64 | the tag's low 6 bits, so 203 for tag 11, and
    * PgpPacket.encodeLength writes its length.
    */
   public static void encodeRange(Vector packets, int start, int end, ByteBuffer output) {
      for(ByteBuffer packetData = new ByteBuffer(); packets != null && start < end; ++start) {
         PgpPacket packet = (PgpPacket)packets.get(start);
         int packetTag = 128;
         packetData.assign(packet.getBody(), packet.getLength());
         if (packet.isNewFormat()) {
            output.appendByte((byte)((packetTag | 64 | packet.getTag() & 63) & 255));
            PgpPacket.encodeLength(output, packetData.size(), false);
         } else {
            int dataLen = 0;
            int header = packetTag | (packet.getTag() & 15) << 2;
            int numLengthBytes;
            if (packetData.size() > 65535) {
               header |= 2;
               numLengthBytes = 4;
            } else if (packetData.size() > 255) {
               header |= 1;
               numLengthBytes = 2;
            } else {
               numLengthBytes = 1;
            }

            output.appendByte((byte)(header & 255));
            HexFormatter.writeBigEndian(output, packetData.size(), numLengthBytes);
         }

         output.append(packetData.getBytes(), packetData.size());
      }

   }
}
