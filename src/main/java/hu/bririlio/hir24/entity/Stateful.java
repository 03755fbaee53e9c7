/*
 * Base for objects that copy their state into an Android Bundle and persist one object to an
 * app-private file with Java serialization. Subclasses supply the Bundle methods and a log tag.
 * loadState and saveState go through the static application context and report failures only
 * through the log.
 */
package hu.bririlio.hir24.entity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import hu.bririlio.hir24.StaticContextApplication;
import hu.bririlio.hir24.util.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public abstract class Stateful {
	/**
	 * Tag under which loadState and saveState log their failures.
	 */
	protected abstract String getTag();
	
	public abstract void saveInstanceState(Bundle state);
	
	public abstract void restoreInstanceState(Bundle state);
	
	/**
	 * Returns the deserialized object, or null when the file is absent, unreadable or holds an
	 * unknown class; the caller must cast the result.
	 */
	public Object loadState(String filename) {
		Object viewmodel = null;
		FileInputStream fis = null;
		ObjectInputStream istream = null;
		try {
			fis = StaticContextApplication.getAppContext().openFileInput(filename);
			istream = new ObjectInputStream(fis);
			viewmodel = istream.readObject();
			
		}
		catch (OptionalDataException e) {
			// OptionalDataException and FileNotFoundException are subclasses of IOException, so
			// their catches must stay before the IOException one.
			Log.e(getTag(), "OptionalDataException in deserializing", e);
			viewmodel = null;
		} catch (ClassNotFoundException e) {
			Log.e(getTag(), "ClassNotFoundException in deserializing", e);
			viewmodel = null;
		} catch (FileNotFoundException e) {
			Log.e(getTag(), "FileNotFoundException in deserializing", e);
			viewmodel = null;
		} catch (IOException e) {
			Log.e(getTag(), "IOException in deserializing", e);
			viewmodel = null;
		}
		finally {
			// istream is still null here if opening the file or reading its header failed, so the
			// file stream is closed on its own too.
			Utils.closeInputStream(istream, "");
			Utils.closeInputStream(fis, "");
		}
		
		return viewmodel;
	}
	
	/**
	 * Writes viewmodel, which must be Serializable, to the named file; an IOException is only
	 * logged, so the caller cannot tell that a save failed.
	 */
	public <T extends Entity> void saveState(String filename, Object viewmodel) {
		ObjectOutputStream ostream = null;
		try {
			// MODE_PRIVATE replaces any earlier file of this name, so the file holds only the
			// latest object.
			FileOutputStream fos = StaticContextApplication.getAppContext().openFileOutput(filename, Context.MODE_PRIVATE);
			ostream = new ObjectOutputStream(fos);
			ostream.writeObject(viewmodel);
			ostream.flush();
		}
		catch (IOException e) {
			Log.e(getTag(), "IOException in serializing", e);
		}
		finally {
			Utils.closeOutputStream(ostream, "");
		}
	}
}
