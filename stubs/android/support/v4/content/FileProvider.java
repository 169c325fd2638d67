// Stand-in for android.support.v4.content.FileProvider of the Android Support Library (com.android.support:
// support-core-utils, not served by Maven Central). A ContentProvider that shares files by content:// URIs.
// The manifest declares it (android:name="android.support.v4.content.FileProvider", exported="false",
// grantUriPermissions="true") with a <meta-data android:name="android.support.FILE_PROVIDER_PATHS"
// android:resource="@xml/..."/> naming the shared roots: <paths><files-path|cache-path|external-path|
// external-files-path|external-cache-path|root-path name="n" path="sub/dir"/>...</paths>.
// getUriForFile() maps a file under a root to content://<authority>/<name>/<relative path>; the provider maps
// such URIs back to files for openFile/query/getType/delete.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final Map<String, Roots> ROOTS_BY_AUTHORITY = new HashMap<>();

    private Roots roots;

    /** A content:// URI for the file, which must lie under one of the provider's roots. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return getRoots(context, authority).uriFor(file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        if (info.exported) {
            throw new SecurityException("Provider must not be exported");
        }
        if (!info.grantUriPermissions) {
            throw new SecurityException("Provider must grant uri permissions");
        }
        String authority = info.authority.split(";")[0];
        roots = getRoots(context, authority);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = roots.fileFor(uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Display name and size of the file (OpenableColumns), as callers of shared files ask for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = roots.fileFor(uri);
        if (projection == null) {
            projection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int n = 0;
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[n] = col;
                values[n++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[n] = col;
                values[n++] = file.length();
            }
        }
        String[] outCols = new String[n];
        Object[] outValues = new Object[n];
        System.arraycopy(cols, 0, outCols, 0, n);
        System.arraycopy(values, 0, outValues, 0, n);
        MatrixCursor cursor = new MatrixCursor(outCols, 1);
        cursor.addRow(outValues);
        return cursor;
    }

    /** MIME type from the file's extension, application/octet-stream if unknown. */
    @Override
    public String getType(Uri uri) {
        File file = roots.fileFor(uri);
        int dot = file.getName().lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(dot + 1));
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return roots.fileFor(uri).delete() ? 1 : 0;
    }

    private static Roots getRoots(Context context, String authority) {
        synchronized (ROOTS_BY_AUTHORITY) {
            Roots roots = ROOTS_BY_AUTHORITY.get(authority);
            if (roots == null) {
                try {
                    roots = Roots.parse(context, authority);
                } catch (Exception e) {
                    throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS
                            + " meta-data of provider " + authority, e);
                }
                ROOTS_BY_AUTHORITY.put(authority, roots);
            }
            return roots;
        }
    }

    /** The named root directories of one authority. */
    private static class Roots {
        private final String authority;
        private final Map<String, File> roots = new LinkedHashMap<>();

        Roots(String authority) {
            this.authority = authority;
        }

        static Roots parse(Context context, String authority) throws Exception {
            ProviderInfo info = context.getPackageManager()
                    .resolveContentProvider(authority, PackageManager.GET_META_DATA);
            if (info == null) {
                throw new IllegalArgumentException("Couldn't find provider with authority " + authority);
            }
            XmlResourceParser in = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
            if (in == null) {
                throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }
            Roots result = new Roots(authority);
            try {
                int type;
                while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String tag = in.getName();
                    String name = in.getAttributeValue(null, "name");
                    String path = in.getAttributeValue(null, "path");
                    File base = baseDir(context, tag);
                    if (base != null && name != null) {
                        File dir = TextUtils.isEmpty(path) ? base : new File(base, path);
                        result.roots.put(name, dir.getCanonicalFile());
                    }
                }
            } finally {
                in.close();
            }
            return result;
        }

        private static File baseDir(Context context, String tag) {
            if ("root-path".equals(tag)) {
                return new File("/");
            } else if ("files-path".equals(tag)) {
                return context.getFilesDir();
            } else if ("cache-path".equals(tag)) {
                return context.getCacheDir();
            } else if ("external-path".equals(tag)) {
                return Environment.getExternalStorageDirectory();
            } else if ("external-files-path".equals(tag)) {
                return context.getExternalFilesDir(null);
            } else if ("external-cache-path".equals(tag)) {
                return context.getExternalCacheDir();
            }
            return null;
        }

        /** content://authority/name/relative-path for the root holding the file (the deepest one). */
        Uri uriFor(File file) {
            String path;
            try {
                path = file.getCanonicalPath();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            Map.Entry<String, File> best = null;
            for (Map.Entry<String, File> root : roots.entrySet()) {
                String rootPath = root.getValue().getPath();
                if (isUnder(path, rootPath)
                        && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                    best = root;
                }
            }
            if (best == null) {
                throw new IllegalArgumentException("Failed to find configured root that contains " + path);
            }
            String rootPath = best.getValue().getPath();
            String relative = rootPath.endsWith("/") ? path.substring(rootPath.length())
                    : path.substring(Math.min(path.length(), rootPath.length() + 1));
            String encoded = Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/");
            return new Uri.Builder().scheme("content").authority(authority).encodedPath(encoded).build();
        }

        /** The file a URI made by uriFor() stands for; it must stay inside its root. */
        File fileFor(Uri uri) {
            String path = uri.getEncodedPath();
            int split = path.indexOf('/', 1);
            if (split < 0) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            String name = Uri.decode(path.substring(1, split));
            String relative = Uri.decode(path.substring(split + 1));
            File root = roots.get(name);
            if (root == null) {
                throw new IllegalArgumentException("Unable to find configured root for " + uri);
            }
            File file = new File(root, relative);
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }
            if (!isUnder(file.getPath(), root.getPath())) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            }
            return file;
        }

        private static boolean isUnder(String path, String rootPath) {
            return path.equals(rootPath) || rootPath.equals("/")
                    || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
        }
    }
}
