package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A named contact kept with the map state.
 */
public final class Contact
{
    public String name;
    
    
    /**
     * Reads a contact written by save.
     */
    public Contact(DataInputStream dis) throws IOException
    {
        name = dis.readUTF();
    }
    
    
    public void save(DataOutputStream dos) throws IOException
    {
        // writeUTF throws UTFDataFormatException for a name over 65535 encoded bytes.
        dos.writeUTF(name);
    }
}
