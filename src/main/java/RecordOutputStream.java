import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// This class handles writing data to a record store.
public final class RecordOutputStream extends DataOutputStream {
    public ByteArrayOutputStream buffer;
    public int recordId;
    public byte[] recordData;
    public int offset;

    private RecordOutputStream(ByteArrayOutputStream out, int recordID, byte[] recordData, int offset) {
        super(out);
        this.buffer = out;
        this.recordId = recordID;
        this.recordData = recordData;
        this.offset = offset;
    }

    // This method opens a record output stream.
    public static DataOutputStream open(int recordId, byte[] recordData, int offset) {
        // Writes collect in memory; the store is touched only on close.
        return new RecordOutputStream(new ByteArrayOutputStream(), recordId, recordData, offset);
    }

    // This method closes the output stream and writes data to the record store.
    public final void close() throws IOException {
        byte[] bytes;
        try {
            // Bytes land in recordData at offset, then the whole array is written to the record;
            // writing past its end throws. With offset 10 and one int, bytes 10..13 change.
            System.arraycopy(bytes = buffer.toByteArray(), 0, recordData, offset, bytes.length);

            // The store is opened without create, so it must already exist.
            RecordStore rs = RecordStore.openRecordStore("jms", false);
            try {
                rs.setRecord(recordId, recordData, 0, recordData.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
    }
}
