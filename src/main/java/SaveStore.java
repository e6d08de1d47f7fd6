import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// This class handles saving and loading game data to and from stores.
public final class SaveStore {
    public static byte[] headerRecord;
    public static byte[] dataRecord;
    public static int dataSize;
    public static long startTime;
    public static long lastSaveTime;
    public static boolean optionFlag;
    public static int level;

    static {
        // allocates a table that is not kept
        new Hashtable();
    }

    // This method writes the header record to the store.
    private static void writeHeader() throws IOException {
        // Record 1 must already exist, since close() writes it with setRecord on a store opened
        // without create.
        DataOutputStream out = RecordOutputStream.open(1, headerRecord, 0);
        try {
            // Layout: int 0, two longs, a boolean and a byte, 4 + 8 + 8 + 1 + 1 = 22 bytes, the
            // header size.
            out.writeInt(0);
            out.writeLong(startTime);
            out.writeLong(lastSaveTime);
            out.writeBoolean(optionFlag);
            out.writeByte(level);
            out.flush();
        } finally {
            out.close();
        }
    }

    // This method opens the store.
    public static void openStore(int size) throws IOException {
        // allocates a table that is not kept
        new Hashtable();
        boolean created;
        try {
            RecordStore rs1 = RecordStore.openRecordStore("jms", true);
            try {
                // If the header and data records do not exist yet, create them
                if (created = rs1.getNumRecords() < 2) {
                    // In a new store this record gets ID 1 and the data record ID 2.
                    headerRecord = new byte[22]; // 22 bytes
                    rs1.addRecord(headerRecord, 0, headerRecord.length);
                    startTime = lastSaveTime = System.currentTimeMillis();
                    dataSize = size;
                    dataRecord = new byte[size];
                    rs1.addRecord(dataRecord, 0, dataRecord.length);
                }
                // else retrieves records from record store
                else {
                    headerRecord = rs1.getRecord(1);
                    dataRecord = rs1.getRecord(2);
                    // dataSize comes from the caller, not from the stored record's length.
                    dataSize = size;

                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(headerRecord, 0, 22));
                    try {
                        // The leading int is read and discarded.
                        in.readInt();
                        startTime = in.readLong();
                        lastSaveTime = in.readLong();
                        optionFlag = in.readBoolean();
                        // The level byte reads back as 0..255.
                        level = in.readUnsignedByte();
                    } finally {
                        in.close();
                    }
                }
            } finally {
                rs1.closeRecordStore();
            }
            // writeHeader runs after addRecord because its close overwrites the existing
            // record 1, and after this close because a nested close may close rs1 as well.
            if (created)
                writeHeader();

        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        }
    }


    // This method opens a writer for the store.
    public static DataOutputStream openWriter(int offset) throws IOException {
        // Nothing reaches the store until the returned stream is closed.
        return RecordOutputStream.open(2, dataRecord, offset);
    }

    // This method opens a reader for the store.
    public static DataInputStream openReader(int offset) throws IOException {
        // Reads are bounded by dataSize, so offset must not exceed it.
        return new DataInputStream(new ByteArrayInputStream(dataRecord, offset, dataSize - offset));
    }

    // This method opens a resource as a data input stream.
    public static DataInputStream openResource(String name) throws IOException {
        return new DataInputStream(GameApp.midlet.getClass().getResourceAsStream("/" + name));
    }

    // This method reads resource bytes into an input stream.
    public static ByteArrayInputStream readResourceBytes(String name) throws IOException {
        InputStream in = openResource(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // byte just read
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            out.flush();

            // The returned stream holds the whole resource and rewinds to its start on reset(),
            // which MusicPlayer relies on.
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            in.close();
            out.close();
        }
    }

    // This method reads a string array from a resource.
    public static String[] readStringArray(String name, SplashScreen loadingScreen) throws IOException {
        DataInputStream in = openResource(name);

        try {
            // The count is an unsigned short, so at most 65535 strings; a count of 0 yields an
            // empty array.
            String[] data = new String[in.readUnsignedShort()];
            for (int i = 0; i < data.length; ++i) {
                data[i] = in.readUTF();
                if (loadingScreen != null)
                    loadingScreen.tick();
            }
            return data;
        } finally {
            in.close();
        }
    }

    // This method loads an image resource.
    public static Image loadImage(String name) throws IOException {
        // Names without a dot get .png appended.
        if (name.indexOf(".") == -1)
            name = name + ".png";

        return Image.createImage("/" + name);
    }

    // This method loads a music player list from a resource.
    public static MusicPlayer[] loadMusicList(String name, SplashScreen loadingScreen) throws IOException {
        String[] fileNames = readStringArray(name, loadingScreen);
        MusicPlayer[] players = new MusicPlayer[fileNames.length];

        for (int i = 0; i < fileNames.length; ++i) {
            try {
                // A throwing load leaves that entry null and skips its tick.
                players[i] = MusicPlayer.load(fileNames[i]);
                if (loadingScreen != null)
                    loadingScreen.tick();
            } catch (Throwable t) {
            }
        }

        return players;
    }
}
