/*
 * Wraps the MIDP record store so each named store holds its data as the single record with id 1.
 * Every method opens the store with creation enabled, so hasStore or readStore on a missing name
 * leaves an empty store behind. Each method closes any store it opened. Failures are swallowed and
 * reported as false or null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    /**
     * Errors, such as a missing store, are ignored.
     */
    public static final void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    /**
     * The data is always the single record 1 that readStore reads; it is written over in place,
     * so a failed write keeps the old data. Returns false when the data was not written, and an
     * opened store is always closed.
     */
    public static final boolean writeStore(String name, ByteArrayOutputStream stream) {
        boolean written = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            byte[] bytes = stream.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bytes, 0, bytes.length);
            } else {
                store.addRecord(bytes, 0, bytes.length);
            }
            written = true;
        } catch (Exception e) {
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return written;
    }

    /**
     * Returns null when the store has no records or when opening or reading fails, so callers must
     * check; loadSettings guards it with hasStore.
     */
    public static final ByteArrayInputStream readStore(String name) {
        ByteArrayInputStream stream = null;
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
                stream = new ByteArrayInputStream(store.getRecord(1));
            }
        } catch (Exception e) {
            stream = null;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return stream;
    }

    /**
     * True only when the store holds at least one record.
     */
    public static final boolean hasStore(String name) {
        boolean exists = false;
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            exists = false;
        }
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return exists;
    }
}
