/*
 * Downloads one file over HTTP: it rejects any status but 200, creates the target's folders, then
 * streams the body into the file in chunks; the connection is disconnected whether the copy ends
 * or throws.
 */
package cr.liquorcabinet.SyncAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadUtility {

    private static final int BUFFER_SIZE = 4096;

    /**
     * GETs fileURL and writes the body to exactly filePath. Any answer but HTTP 200 throws an
     * IOException.
     */
    public static void downloadFile(String fileURL, String filePath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download of " + fileURL + " failed: HTTP " + responseCode);
            }
            // Creates any missing folders so that the FileOutputStream below can open the path.
            new File(filePath).getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // Only the end of the body gives -1; each pass writes just the bytes read, which
                // may be fewer than 4096.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

}
