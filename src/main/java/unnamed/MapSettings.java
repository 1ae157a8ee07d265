package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * The user's settings, kept in the record store "navfunset".
 */
public final class MapSettings
{
    /**
     * The language: the index into every Labels array.
     */
    public int language = 0;
    
    /**
     * Saved and loaded together with language.
     */
    public int unit = 0;
    
    /**
     * True until settings have been saved once, so the language list opens on the first start.
     */
    public boolean showLanguagesOnStart = true;
    
    
    /**
     * Reads the stored settings; without any, the defaults stay.
     */
    public final void load()
    {
        try {
            RecordStore store = RecordStore.openRecordStore("navfunset", true);
            if (store.getNumRecords() > 0) {
                // Only the first record is read, and save always leaves exactly one.
                int recordId = store.enumerateRecords(null, null, false).nextRecordId();
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(recordId)));
                // Same order as save writes: language, then unit.
                language = dis.readInt();
                unit = dis.readInt();
                // A stored record means save has run before, so the language list is not opened.
                showLanguagesOnStart = false;
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            // A read error keeps any fields already read and the defaults for the rest, and
            // showLanguagesOnStart stays true.
            e.printStackTrace();
        }
    }
    
    
    /**
     * Replaces the stored settings with these.
     */
    public final void save() throws Exception
    {
        try {
            // Deleting the whole store keeps exactly one record. The exception thrown when no
            // store exists yet is ignored.
            RecordStore.deleteRecordStore("navfunset");
        }
        catch (Exception e) {
        }
        RecordStore store = RecordStore.openRecordStore("navfunset", true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(language);
        dos.writeInt(unit);
        byte[] record = baos.toByteArray();
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
    }
    
    
    /**
     * The bytes of the image named by the MIDlet-Icon attribute, or null.
     */
    public final byte[] splashImage()
    {
        String name = MyConstants.midlet.getAppProperty("MIDlet-Icon");
        if (name == null) {
            return null;
        }
        try {
            // The attribute value may hold surrounding spaces. A missing resource gives a null
            // stream, and the resulting exception returns null.
            InputStream in = getClass().getResourceAsStream(name.trim());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception e) {
            return null;
        }
    }
    
    
    /**
     * The MIDlet-Description attribute, or null.
     */
    public final String splashText()
    {
        return MyConstants.midlet.getAppProperty("MIDlet-Description");
    }
}
