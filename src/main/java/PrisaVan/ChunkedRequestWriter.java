/*
 * Splits an outgoing request into packets, each an 8-byte header plus payload, and writes them to
 * secureOutput when it is set or to the plain output otherwise. execute and executeBlocks reset
 * the shared message, send data from one array or from a list of memory blocks, and wrap the
 * message in a TdsResponse for the caller. exchange instead reads the reply packets back itself
 * and joins their payloads. cancel sends an empty packet of type 6 and drains the results. All
 * packets are built in the one reused packetBuffer.
 */
package PrisaVan;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ChunkedRequestWriter extends BaseRequest {
   /**
    * Largest packet in bytes including the 8-byte header, so each packet carries at most
    * packetSize - 8 payload bytes; the total length is written into two header bytes, so it must
    * fit in 16 bits.
    */
   private int packetSize;
   /**
    * Always exactly packetSize bytes; each packet overwrites it, and only its first 8 + payload
    * bytes are written out.
    */
   private byte[] packetBuffer;
   private ResultHandler resultHandler;

   public ChunkedRequestWriter(TdsConnection tdsConnection, TdsSettings tdsSettings, ResultHandler resultHandler, short type, int packetSize) {
      super(tdsConnection, tdsSettings, type);
      this.resultHandler = resultHandler;
      this.packetSize = packetSize;
      this.packetBuffer = new byte[packetSize];
   }

   @Override
   void setPacketSize(int packetSize) {
      if (packetSize != this.packetSize) {
         this.packetSize = packetSize;
         this.packetBuffer = new byte[packetSize];
      }

   }

   @Override
   public AbstractValueDecoder execute(byte[] data, int offset, int length, short type) throws Exception {
      this.message.reset();
      this.writePackets(data, offset, length, type);
      return new TdsResponse(this.message);
   }

   @Override
   public AbstractValueDecoder executeBlocks(List<MemoryBlock> data, int offset, long length, short type) throws Exception {
      this.message.reset();
      this.writeBlockPackets(data, offset, length, type);
      return new TdsResponse(this.message);
   }

   @Override
   void cancel(long length) throws Exception {
      this.message.clearPending();
      // Because writePackets loops with do-while, a zero-length payload still sends one
      // header-only packet, with type 6 and the end-of-message flag set.
      this.writePackets(new byte[0], 0, 0, (short)6);
      TdsResponse response = new TdsResponse(this.message);

      ResultParser result;
      // Each pass builds a new parser over the same response and reads every result through
      // resultHandler, repeating until a parser reports isDone.
      do {
         result = new ResultParser(response, this.resultHandler);

         while(result.next()) {
         }
      } while(!result.isDone());

   }

   @Override
   byte[] exchange(byte[] data, short type) throws Exception {
      this.message.reset();
      this.writePackets(data, 0, data.length, type);
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      boolean lastPacket = false;

      // Stops after the packet whose status byte at offset 1 has bit 0 set; bytes 2-3 give the
      // packet length including the header, so packetLength - 8 payload bytes after the header are
      // kept. Each block is released once copied.
      do {
         MemoryBlock block = this.message.nextBlock();
         byte[] buffer = block.getData();
         int packetLength = ByteCodec.readUInt16(buffer, 2);
         byte flag = buffer[1];
         outputStream.write(buffer, 8, packetLength - 8);
         lastPacket = (flag & 1) > 0;
         block.release();
      } while(!lastPacket);

      return outputStream.toByteArray();
   }

   /**
    * Sends data[offset, offset+length) in order. Example: packetSize 4096 and length 10000 give
    * payloads of 4088, 4088 and 1824 bytes, and only the last packet gets end-of-message flag 1.
    * Assumes packetSize is larger than 8, so each packet moves at least one byte.
    */
   protected void writePackets(byte[] data, int offset, int length, short type) throws Exception {
      int remaining = length;
      int totalSent = offset;

      do {
         int numBytes;
         if (8 + remaining > this.packetSize) {
            numBytes = this.packetSize - 8;
         } else {
            numBytes = remaining;
         }

         remaining -= numBytes;
         boolean isEOM = remaining == 0;
         fillPacket(this.packetBuffer, type, (short)(isEOM ? 1 : 0), this.spid, this.nextPacketNumber(), data, totalSent, numBytes);
         int packetLength = 8 + numBytes;
         if (this.secureOutput != null) {
            this.secureOutput.write(this.packetBuffer, 0, packetLength);
         } else {
            this.output.write(this.packetBuffer, 0, packetLength);
         }

         totalSent += numBytes;
      } while(remaining > 0);

   }

   /**
    * Same splitting as writePackets, but the payload is the blocks read back to back as one
    * sequence, so a packet may span blocks and length is a long.
    */
   protected void writeBlockPackets(List<MemoryBlock> data, int offset, long length, short type) throws Exception {
      long remaining = length;
      int totalSent = 0;
      int blockIndex = 0;
      int index = 0;
      int offsetLeft = offset;

      // find the block and the position inside it where the offset starts
      while(totalSent < data.size() && offsetLeft > 0) {
         if (offsetLeft < data.get(totalSent).getLength()) {
            blockIndex = totalSent;
            index = offsetLeft;
            break;
         }

         offsetLeft -= data.get(totalSent).getLength();
         ++totalSent;
      }
      // Example with block lengths 100 and 200: offset 150 gives blockIndex 1, index 50. Offset
      // 100 uses up the first block exactly, leaving offsetLeft 0, so the start is block 1 at
      // index 0.
      if (offsetLeft == 0) {
         blockIndex = totalSent;
      }

      totalSent = 0;

      do {
         ++totalSent;
         int numBytes;
         if (8L + remaining > this.packetSize) {
            numBytes = this.packetSize - 8;
         } else {
            numBytes = (int)remaining;
         }

         remaining -= numBytes;
         boolean isEOM = remaining == 0L;
         fillBlockPacket(this.packetBuffer, type, (short)(isEOM ? 1 : 0), this.spid, this.nextPacketNumber(), data, blockIndex, index, numBytes);
         int packetLength = 8 + numBytes;
         if (this.secureOutput != null) {
            this.secureOutput.write(this.packetBuffer, 0, packetLength);
         } else {
            this.output.write(this.packetBuffer, 0, packetLength);
         }

         // Moves blockIndex and index past the numBytes just copied, the same walk fillBlockPacket
         // made, so the next packet resumes right after them.
         int bytesLeft = numBytes;
         while(bytesLeft > 0 && blockIndex < data.size()) {
            int remainingBytes = data.get(blockIndex).getLength() - index;
            if (bytesLeft >= remainingBytes) {
               bytesLeft -= remainingBytes;
               ++blockIndex;
               index = 0;
            } else {
               index += bytesLeft;
               bytesLeft = 0;
            }
         }
      } while(remaining > 0L);

   }

   /**
    * Copies packetLen bytes starting at position index of block blockIndex, going on to the next
    * block whenever one runs out; if the list ends first, copying stops early.
    */
   private static void fillBlockPacket(byte[] packet, short type, short eomFlag, short spid, short packetNo, List<MemoryBlock> data, int blockIndex, int index, int packetLen) {
      int totalLength = 8 + packetLen;
      // Header layout: type, status flags, total length high and low byte, spid high and low byte,
      // low 8 bits of the packet number, then a zero byte.
      packet[0] = (byte)(255 & type);
      packet[1] = (byte)(255 & eomFlag);
      packet[2] = (byte)(255 & totalLength >>> 8);
      packet[3] = (byte)(255 & totalLength);
      packet[4] = (byte)(255 & spid >>> 8);
      packet[5] = (byte)(255 & spid);
      packet[6] = (byte)(255 & packetNo);
      packet[7] = 0;

      int bytesSent = 0;
      int currentData = blockIndex;
      int position = index;
      while(bytesSent < packetLen && currentData < data.size()) {
         int remaining = Math.min(data.get(currentData).getLength() - position, packetLen - bytesSent);
         System.arraycopy(data.get(currentData).getData(), position, packet, 8 + bytesSent, remaining);
         bytesSent += remaining;
         if (bytesSent < packetLen) {
            ++currentData;
            position = 0;
         } else {
            position += remaining;
         }
      }

   }

   /**
    * Builds the same 8-byte header as fillBlockPacket, then copies packetLen bytes of data from
    * index; data must hold index + packetLen bytes or arraycopy throws.
    */
   private static void fillPacket(byte[] packet, short type, short eomFlag, short spid, short packetNo, byte[] data, int index, int packetLen) {
      int totalLength = 8 + packetLen;
      packet[0] = (byte)(255 & type);
      packet[1] = (byte)(255 & eomFlag);
      packet[2] = (byte)(255 & totalLength >>> 8);
      packet[3] = (byte)(255 & totalLength);
      packet[4] = (byte)(255 & spid >>> 8);
      packet[5] = (byte)(255 & spid);
      packet[6] = (byte)(255 & packetNo);
      packet[7] = 0;
      System.arraycopy(data, index, packet, 8, packetLen);
   }
}
