/*
 * Wraps the MIDP record management API in static helpers. Each helper opens a store by name,
 * performs one operation and closes it, turning checked RMS exceptions into RuntimeException with
 * a short message. Every helper except createRecordStore opens without creating, so a store must
 * be created first or the call fails. Records are Codec objects: toBytes and fromBytes convert
 * their content, and getState and setState carry the store's record id, so a loaded or saved
 * record can later be updated or deleted by id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil {

	/**
	 * Throws RuntimeException rather than returning 0 when the store does not exist.
	 */
	public static int countRecords(String name) {

		RecordStore store;
		int count;

		try {
			store = RecordStore.openRecordStore(name, false);
			count = store.getNumRecords();
			store.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			// The specific RMS exceptions are caught before RecordStoreException because they are
			// its subclasses; IllegalArgumentException is unchecked and signals a bad name.
			throw new RuntimeException("RecordStore not found. Did you create it1?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException f) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException g) {
			throw new RuntimeException("RecordStore is not open");
		} catch (RecordStoreException h) {
			throw new RuntimeException("RecordStore error");
		}

		return count;
	}

	/**
	 * Returns one new instance of recordClass per stored record, or an empty Vector for an empty
	 * store. recordClass must implement Codec and have a public no-argument constructor.
	 */
	public static Vector loadRecords(String name, Class recordClass) {

		RecordStore store = null;
		byte[] bytes;
		RecordEnumeration en;
		Codec record;
		Vector v = new Vector();

		try {
			store = RecordStore.openRecordStore(name, false);
			// A null filter and comparator enumerate every record in an order the implementation
			// chooses.
			en = store.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				// A class that is not a Codec fails here with an uncaught ClassCastException.
				record = (Codec) recordClass.newInstance();
				// The id is set first, so each loaded record carries the id it needs for
				// updateRecord or deleteRecord.
				record.setState(en.nextRecordId());
				bytes = store.getRecord(record.getState());
				record.fromBytes(bytes);
				v.addElement(record);
			}
		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it2?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException f) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException g) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException h) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException k) {
			throw new RuntimeException("RecordStore error");
		} catch (InstantiationException l) {
			throw new RuntimeException(l.toString());
		} catch (IllegalAccessException i) {
			throw new RuntimeException("Illegal Access Exception. Your RMS recordclass must have default constructor without parameters");
		} finally {
			// The store is closed whether the records were read or not.
			if (store != null) {
				try { store.closeRecordStore(); } catch (RecordStoreException e) { }
			}
		}

		return v;
	}

	/**
	 * Always appends, so saving the same record twice stores two copies, and the record keeps the
	 * id of the later one.
	 */
	public static void saveRecord(String name, Codec record) {

		RecordStore store;
		RecordEnumeration en;
		byte[] bytes;
		Vector v = new Vector();
		RecordFilter filter = null;

		try {
			store = RecordStore.openRecordStore(name, false);
			en = store.enumerateRecords(filter, null, false);
			bytes = record.toBytes();
			// The store assigns the id, and the record keeps it as its state.
			record.setState(store.addRecord(bytes, 0, bytes.length));
			store.closeRecordStore();

		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it3?");
		} catch (RecordStoreFullException e) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException f) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException g) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException h) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException i) {
			throw new RuntimeException("RecordStore error");
		}
	}


	/**
	 * Appends in Vector order; if one save throws, the records before it stay stored.
	 */
	public static void saveRecords(String name, Vector records) {

		for (int i = 0; i < records.size(); i++) {
			saveRecord(name, (Codec) records.elementAt(i));
		}
	}

	/**
	 * Opening with create set to true makes the store when it is absent and just opens it
	 * otherwise, so repeated calls are harmless.
	 */
	public static void createRecordStore(String name) {

		RecordStore store;

		try {
			store = RecordStore.openRecordStore(name, true);
			store.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?4");
		} catch (IllegalArgumentException f) {
			throw new RuntimeException("Invalid RecordStore name");
		} catch (InvalidRecordIDException h) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException i) {
			throw new RuntimeException("RecordStore error");
		}
	}

	/**
	 * Writes the record over the entry of its own id; when that entry is gone it is added and keeps
	 * the new id, so a store updated only this way keeps a single record.
	 */
	public static void updateRecord(String name, Codec record) {

		byte[] bytes;
		RecordStore store;
		int id;

		try {
			store = RecordStore.openRecordStore(name, false);
			bytes = record.toBytes();
			// The record's state is taken as its store id, as set by loadRecords or saveRecord.
			id = record.getState();

			try {
				store.setRecord(id, bytes, 0, bytes.length);
			} catch (InvalidRecordIDException i) {
				// record does not exist yet, so add it
				record.setState(store.addRecord(bytes, 0, bytes.length));
			}
			store.closeRecordStore();

		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?5");
		} catch (RecordStoreFullException f) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException g) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException h) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException h) {
			throw new RuntimeException("Invalid record id");
		} catch (RecordStoreException i) {
			throw new RuntimeException("RecordStore error");
		}

	}

	/**
	 * Any failure, including a missing store, yields false; opening without create means the check
	 * never makes a store.
	 */
	public static boolean recordStoreExists(String name) {
		RecordStore store;
		try {
			store = RecordStore.openRecordStore(name, false);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Removes one record by id; ids come from a record's getState after loadRecords or saveRecord.
	 */
	public static void deleteRecord(String name, int id) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, false);
			store.deleteRecord(id);
		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?6");
		} catch (RecordStoreFullException f) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException g) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException h) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException h) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException i) {
			throw new RuntimeException("RecordStore error");
		} finally {
			// A missing id throws too; the store is closed all the same.
			if (store != null) {
				try { store.closeRecordStore(); } catch (RecordStoreException e) { }
			}
		}

	}

	/**
	 * Empties the store but leaves the store itself in place.
	 */
	public static void clearRecords(String name) {

		//try to delete rc
		RecordStore store;
		RecordEnumeration en;

		try {
			store = RecordStore.openRecordStore(name, false);
			// keepUpdated is false, so the walk covers the ids present when it started, even while
			// they are deleted.
			en = store.enumerateRecords(null, null, false);

			while (en.hasNextElement()) {
				store.deleteRecord(en.nextRecordId());
			}

			// The store is closed only on success.
			store.closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			throw new RuntimeException("RecordStore not found. Did you create it?7");
		} catch (RecordStoreFullException f) {
			throw new RuntimeException("RecordStore is full");
		} catch (IllegalArgumentException g) {
			throw new RuntimeException("Invalid Record Store name");
		} catch (RecordStoreNotOpenException h) {
			throw new RuntimeException("RecordStore is not open");
		} catch (InvalidRecordIDException h) {
			throw new RuntimeException("No more records are available");
		} catch (RecordStoreException i) {
			throw new RuntimeException("RecordStore error");
		}
	}
}
