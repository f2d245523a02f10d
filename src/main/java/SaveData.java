import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game and the finished game's score, kept in one record of the record store.
 */
public final class SaveData
{
    boolean hasSave;
    int level;
    int score;
    boolean canSubmit;
    int mode;

    final void load()
    {
        DataInputStream in = read("save");
        if(in == null)
            return;
        try
        {
            hasSave = in.readBoolean();
            level = in.readInt();
            score = in.readInt();
            canSubmit = in.readBoolean();
            mode = in.readInt();
        }
        catch(Exception e)
        {
            System.out.println("save: " + e);
        }
    }

    final void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(hasSave);
            out.writeInt(level);
            out.writeInt(score);
            out.writeBoolean(canSubmit);
            out.writeInt(mode);
            write("save", bytes.toByteArray());
        }
        catch(Exception e)
        {
            System.out.println("save: " + e);
        }
    }

    /**
     * The finished game's score goes on to the submit page.
     */
    final void submit()
    {
        canSubmit = false;
        save();
    }

    /**
     * The finished game's score is dropped.
     */
    final void discard()
    {
        canSubmit = false;
        score = 0;
        save();
    }

    /**
     * The first record of the store, or null when there is none yet.
     */
    static final DataInputStream read(String name)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte data[] = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
        }
        catch(Exception e)
        {
            System.out.println(name + ": " + e);
            return null;
        }
    }

    /**
     * Writes data as the first record of the store.
     */
    static final void write(String name, byte data[])
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if(rs.getNumRecords() > 0)
                rs.setRecord(1, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        }
        catch(Exception e)
        {
            System.out.println(name + ": " + e);
        }
    }
}
