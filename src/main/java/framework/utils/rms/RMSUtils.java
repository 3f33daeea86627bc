package framework.utils.rms;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Diese Klasse enthält einige Funktionen, um z.B. eine RecordStore-Datei anzulegen
 * oder um Vectoren (deren Elemente das Interface IRMSRecord realisieren) aus dem RecordStore zu
 * lesen oder in den RecordStore zu schreiben.
 */
public final class RMSUtils {
	/** Diese Methode liefert die Anzahl an einträgen im RecordStore */
	public static int getRecordsCount(String recordName) {

		// The store is opened without creating it, so a missing store throws instead of counting
		// as zero records.
		RecordStore recordStore = null;
		int numRecords = 0;

		try
		{
			// Öffne die vorhandene RecordStore datei
			recordStore = RecordStore.openRecordStore(recordName,false);
			// Hole die gesamtzahl der einträge
			numRecords = recordStore.getNumRecords();
			// schliese den RecordStore
			recordStore.closeRecordStore();
			return numRecords;
		}
		catch (RecordStoreNotFoundException ex)
		{
			// The digit at the end of this message differs in each method, so the text shows which
			// method found the store missing.
			throw new RuntimeException("RecordStore not found. Did you create it1?");
		}
		catch (RecordStoreFullException ex)
		{
			throw new RuntimeException("RecordStore is full");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid Record Store name");
		}
		catch (RecordStoreNotOpenException ex)
		{
			throw new RuntimeException("RecordStore is not open");
		}
		catch (RecordStoreException ex)
		{
			// This catch must stay after the more specific store exceptions above, because they
			// extend RecordStoreException and Java rejects a superclass catch placed before its
			// subclasses.
			throw new RuntimeException("RecordStore error");
		}
	}

	/**
	 *
	 * Lädt alle Records neu in den um verwendet zu werden.
	 *
	 */
	public static Vector loadRecords(String recordName,Class recordType) {
		// recordType must implement IRMSRecord and have a public no-argument constructor; a class
		// that does not implement it fails with an uncaught ClassCastException. An empty store
		// yields an empty Vector.
		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;
		Vector recordVector = new Vector();
		IRMSRecord record = null;


		try
		{
			recordStore = RecordStore.openRecordStore(recordName,false);
			// With no filter, no comparator and no live update, the enumeration covers the records
			// present when it is made, in an order the platform chooses.
			recordEnum = recordStore.enumerateRecords(null,null,false);// Alle records auslesen

			// Schleife, die alle Records einliest
			while(recordEnum.hasNextElement()) {
				record = (IRMSRecord)recordType.newInstance();	// Erstelle ein neues Recordelement
				// The id is set before the data is read, because the data is fetched through
				// record.getId().
				record.setId(recordEnum.nextRecordId());		// Setze den korektten wert in das objekt
				record.initializeFromByteArray(recordStore.getRecord(record.getId())); // extrahiere den daten aus dem recordstore
				recordVector.addElement(record); // Speichere das object in einen Vectoren um die jenigen elemente zu erhalten
			}

			return recordVector;
		}
		catch (RecordStoreNotFoundException ex)
		{
			throw new RuntimeException("RecordStore not found. Did you create it2?");
		}
		catch (RecordStoreFullException ex)
		{
			throw new RuntimeException("RecordStore is full");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid Record Store name");
		}
		catch (RecordStoreNotOpenException ex)
		{
			throw new RuntimeException("RecordStore is not open");
		}
		catch (InvalidRecordIDException ex)
		{
			throw new RuntimeException("No more records are available");
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("RecordStore error");
		}
                catch (InstantiationException ex) {
			throw new RuntimeException(ex.toString());
                }
                catch (IllegalAccessException ex) {
			throw new RuntimeException("Illegal Access Exception."+
				" Your RMS recordclass must have default constructor without parameters");
                }
		finally
		{
			// The enumeration and the store are let go whether the records were read or not.
			if (recordEnum != null)
				recordEnum.destroy();
			if (recordStore != null)
				try { recordStore.closeRecordStore(); } catch (RecordStoreException ex) { }
		}
	}
        
	/**
	 * Fügt den Record als neuen Eintrag dem Recordstore hinzu
	 * und setzt die neue ID im Record.
	 */
	public static void storeRecord(String recordStoreName, IRMSRecord record) {
		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;
		byte byteArr[] = null;
		int recordId = 0;

		try
		{
			// Öffne RecordStore
			recordStore = RecordStore.openRecordStore(recordStoreName,false);

			recordEnum = recordStore.enumerateRecords(null,null,false);

			byteArr = record.toByteArray();
			// Neue ID auslesen
			recordId = recordStore.addRecord(byteArr,0,byteArr.length);
			// The record now carries the id the store assigned, replacing any id it had; storing
			// the same object again makes a second entry.
			record.setId(recordId);

			// Schliese den RecordStore
			recordStore.closeRecordStore();
		}
		catch (RecordStoreNotFoundException ex)
		{
			throw new RuntimeException("RecordStore not found. Did you create it3?");
		}
		catch (RecordStoreFullException ex)
		{
			throw new RuntimeException("RecordStore is full");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid Record Store name");
		}
		catch (RecordStoreNotOpenException ex)
		{
			throw new RuntimeException("RecordStore is not open");
		}
		catch (InvalidRecordIDException ex)
		{
			throw new RuntimeException("No more records are available");
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("RecordStore error");
		}
	}

	/**
	 * Each element opens and closes the store on its own, so if one fails, the ones before it stay
	 * stored. Every element must implement IRMSRecord. An empty Vector stores nothing.
	 */
	public static void storeRecords(String recordStoreName, Vector records) {
		for(int i = 0;i<records.size();i++) {
			storeRecord(recordStoreName,(IRMSRecord)records.elementAt(i));
		}
	}

	/**
	 * Opening with create set to true makes the store if it is missing and leaves an existing one
	 * unchanged, so calling this twice has no further effect.
	 */
	public static void createRecordStore(String recordStoreName) {
		try {
			// erzeuge ein RecordStore
			RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);
			// Schließe RecordStore
			recordStore.closeRecordStore();

		}
		catch (RecordStoreNotFoundException ex)
		{
			throw new RuntimeException("RecordStore not found. Did you create it?4");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid RecordStore name");
		}
		catch (InvalidRecordIDException ex)
		{
			throw new RuntimeException("No more records are available");
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("RecordStore error");
		}
	}

	public static void deleteRecordStore(String recordStoreName) {
		// listRecordStores gives null when this suite has no stores, and then there is nothing to
		// delete.
		if (RecordStore.listRecordStores() != null) {
			try {
				RecordStore.deleteRecordStore(recordStoreName);
			} catch(Exception ex) { // failures (e.g. a missing store) are ignored
			}
		}
	}

	/**
	 * Replaces the data of the entry with the record's id or, when that id does not exist, appends
	 * a new entry.
	 */
	public static void updateRecord(String recordStoreName, IRMSRecord record) {
		RecordStore recordStore = null;
		byte byteArr[] = null;
		int recordId = 0;

		try
		{
			// Öffne RecordStore
			recordStore = RecordStore.openRecordStore(recordStoreName,false);

			byteArr = record.toByteArray();
			recordId = record.getId();
			// falls das nicht klappt, dann lege einen neuen record an, und erhole dir die neue id
			try
			{
				// Versuche den record direkt zu ersetzen
				recordStore.setRecord(recordId,byteArr,0,byteArr.length);

			}
			catch (InvalidRecordIDException ex)
			{
				// id ist nicht gültig
				recordId = recordStore.addRecord(byteArr,0,byteArr.length);
				// After the fallback the record holds the id the store gave the new entry.
				record.setId(recordId);
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreNotFoundException ex)
		{
			throw new RuntimeException("RecordStore not found. Did you create it?5");
		}
		catch (RecordStoreFullException ex)
		{
			throw new RuntimeException("RecordStore is full");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid Record Store name");
		}
		catch (RecordStoreNotOpenException ex)
		{
			throw new RuntimeException("RecordStore is not open");
		}
		catch (InvalidRecordIDException ex)
		{
			throw new RuntimeException("Invalid record id");
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("RecordStore error");
		}
	}

	/**
	 * @param recordStoreName name of the record store that we should check for
	 * @return does the record store with the passed name exist?
	 */
	public static boolean storeExists(String recordStoreName) {
		// Any failure, including an invalid name, counts as not existing. The store is opened
		// without create, so checking never makes one.
		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore(recordStoreName,false);
			rs.closeRecordStore();
			return true;
		}
		catch (Exception exc)
		{
			return false;
		}
	}


	/**
	 * Diese Methode löscht einen Record aus dem Recordstore.
	 * @param recordStoreName
	 * @param recordId
	 */
	public static void deleteRecord(String recordStoreName, int recordId) {
		RecordStore recordStore = null;

		try
		{
			// Öffne RecordStore
			recordStore = RecordStore.openRecordStore(recordStoreName,false);
			// An unknown id raises InvalidRecordIDException, which is reported below as no more
			// records; the store is closed all the same.
			recordStore.deleteRecord(recordId);
		}
		catch (RecordStoreNotFoundException ex)
		{
			throw new RuntimeException("RecordStore not found. Did you create it?6");
		}
		catch (RecordStoreFullException ex)
		{
			throw new RuntimeException("RecordStore is full");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid Record Store name");
		}
		catch (RecordStoreNotOpenException ex)
		{
			throw new RuntimeException("RecordStore is not open");
		}
		catch (InvalidRecordIDException ex)
		{
			throw new RuntimeException("No more records are available");
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("RecordStore error");
		}
		finally
		{
			if (recordStore != null)
				try { recordStore.closeRecordStore(); } catch (RecordStoreException ex) { }
		}
	}

	/**
	 * Diese Methode löscht ein Record aus dem Recordstore.
	 * @param recordStoreName
	 * @param record
	 */
	public static void deleteRecord(String recordStoreName, IRMSRecord record) {
		// Only the id is used; the record object itself is left as it is.
		deleteRecord(recordStoreName,record.getId());
	}

	/**
	 * Diese Methode löscht alle Records aus dem Recordstore.
	 * @param recordStoreName
	 */
	public static void deleteAllRecords(String recordStoreName) {

		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;

		try
		{
			// Öffne RecordStore
			recordStore = RecordStore.openRecordStore(recordStoreName,false);
			// The enumeration is not kept updated, so deleting inside the loop does not disturb
			// the ids still to come. The store itself remains, with no records.
			recordEnum = recordStore.enumerateRecords(null,null,false);

			// Schleife, die alle Records löscht
			while(recordEnum.hasNextElement()) {
				recordStore.deleteRecord(recordEnum.nextRecordId());
			}
			recordStore.closeRecordStore();
		}
		catch (RecordStoreNotFoundException ex)
		{
			throw new RuntimeException("RecordStore not found. Did you create it?7");
		}
		catch (RecordStoreFullException ex)
		{
			throw new RuntimeException("RecordStore is full");
		}
		catch (IllegalArgumentException ex)
		{
			throw new RuntimeException("Invalid Record Store name");
		}
		catch (RecordStoreNotOpenException ex)
		{
			throw new RuntimeException("RecordStore is not open");
		}
		catch (InvalidRecordIDException ex)
		{
			throw new RuntimeException("No more records are available");
		}
		catch (RecordStoreException ex)
		{
			throw new RuntimeException("RecordStore error");
		}
	}
}
