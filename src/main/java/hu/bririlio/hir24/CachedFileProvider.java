package hu.bririlio.hir24;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the files of the application's internal files directory to other applications, as
 * content://AUTHORITY/file name, read-only unless the app holds a write grant. For example the
 * photo to submit, which is written with openFileOutput, is attached to the e-mail this way.
 */
public class CachedFileProvider extends ContentProvider
{
    //region Constants

    public static final String AUTHORITY = "hu.bririlio.hir24.provider";

    /**
     * The columns that receiving applications ask for to name and size an attachment.
     */
    private static final String[] DEFAULT_PROJECTION = { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

    //endregion Constants

    //region Methods

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // Read-only, unless a write is asked for: only an app given a write grant gets that far,
        // as the camera is for the photo to take.
        int fileMode = mode.contains("w")
                ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                : ParcelFileDescriptor.MODE_READ_ONLY;
        return ParcelFileDescriptor.open(getFile(uri), fileMode);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        File file = getFile(uri);
        if (projection == null)
        {
            projection = DEFAULT_PROJECTION;
        }

        // One row; columns other than the name and the size stay null.
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++)
        {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i]))
            {
                row[i] = file.getName();
            }
            else if (OpenableColumns.SIZE.equals(projection[i]))
            {
                row[i] = file.length();
            }
        }

        MatrixCursor cursor = new MatrixCursor(projection, 1);
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri)
    {
        // By the extension, for example image/jpeg for camera.jpg; null if it is unknown.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("The cached files are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The cached files are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("The cached files are read-only");
    }

    /**
     * The file named by the last path segment, always directly in the files directory: any
     * directory part of the name is dropped, so nothing outside can be reached.
     */
    private File getFile(Uri uri)
    {
        String name = new File(uri.getLastPathSegment()).getName();
        return new File(getContext().getFilesDir(), name);
    }

    //endregion Methods
}
