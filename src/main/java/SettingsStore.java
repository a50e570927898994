import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Helper class to read and write settings to record store.
 */
public class SettingsStore implements RecordFilter
{
    /** Length of header. */
    public static final int HEADER_LENGTH = 10;

    /** Opened record store. */
    private RecordStore store;

    /** Key currently being searched. */
    private String key;

    /**
     * Open or create the record store. Must be closed by calling close().
     *
     * @param   name   Short name of record store.
     *
     * @throws RecordStoreException
     * @throws RecordStoreFullException
     * @throws RecordStoreNotFoundException
     *
     * @see #close()
     */
    public void open( String name )
        throws RecordStoreException, RecordStoreFullException,
               RecordStoreNotFoundException
    {
        // Reopening drops any store opened before. Errors from closing it are ignored.
        if( null != store )
        {
            try
            {
                store.closeRecordStore();
            }
            catch( RecordStoreException e )
            {
            }
        }

        // true creates the store when it does not exist.
        store = RecordStore.openRecordStore( name, true );
    }

    /**
     * Close the record store.
     *
     * @throws RecordStoreException
     * @throws RecordStoreNotOpenException
     *
     * @see #open( String )
     */
    public void close()
        throws RecordStoreNotOpenException, RecordStoreException
    {
        // Requires a successful open().
        store.closeRecordStore();

        store = null;
    }

    /**
     * Return the value of a setting.
     *
     * @param   key   Short name of setting.
     *
     * @return  Value or <code>null</code>.
     *
     * @throws RecordStoreNotOpenException
     * @throws InvalidRecordIDException
     * @throws RecordStoreException
     */
    public String read( String key )
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException
    {
        String value;
        RecordEnumeration records;
        byte[] bytes;

        // matches() reads this field during enumeration, so one instance must not run two searches
        // at once.
        this.key = key;

        records = store.enumerateRecords( this, null, false );

        if( records.hasNextElement() ) {
            bytes = records.nextRecord();

            // The value is everything after the fixed header.
            value = new String( bytes, HEADER_LENGTH, bytes.length - HEADER_LENGTH );
        }
        else {
            value = null;
        }

        records.destroy();

        return value;
    }

    /**
     * Write a setting.
     *
     * @param   key     Setting key.
     * @param   value   Value.
     *
     * @throws RecordStoreNotOpenException
     * @throws InvalidRecordIDException
     * @throws RecordStoreException
     */
    public void write( String key, String value )
        throws RecordStoreNotOpenException, InvalidRecordIDException,
               RecordStoreException
    {
        int id;
        RecordEnumeration records;
        StringBuffer data;
        byte[] bytes;

        // Record layout: the key, padded with '\0' or cut to HEADER_LENGTH characters, then the
        // value. For "BSIZE" and "10" the record is "BSIZE", five '\0' characters, then "10".
        data = new StringBuffer( key );
        data.setLength( HEADER_LENGTH );
        data.insert( HEADER_LENGTH, value );
        bytes = data.toString().getBytes();

        this.key = key;

        records = store.enumerateRecords( this, null, false );

        // Only the first matching record is rewritten. Otherwise a new record is added.
        if( records.hasNextElement() ) {
            id = records.nextRecordId();

            store.setRecord( id, bytes, 0, bytes.length );
        }
        else {
            store.addRecord( bytes, 0, bytes.length );
        }

        records.destroy();
    }

    /**
     * Helper method for filter.
     *
     * @param   candidate   Candidate record.
     *
     * @return  <code>true</code> if the candidate record matches the criterion
     *          (the trimmed record header starts with <code>key</code>).
     */
    public boolean matches( byte[] candidate )
    {
        // Assumes every record is at least HEADER_LENGTH bytes and that key characters encode to
        // one byte each, since the header is written as characters but read as bytes. trim()
        // strips the '\0' padding.
        String recordKey = new String( candidate, 0, SettingsStore.HEADER_LENGTH ).trim();
        // Prefix match: a stored "BSIZE" also matches a search for "BS".
        return recordKey.startsWith( key, 0 );
    }
}
