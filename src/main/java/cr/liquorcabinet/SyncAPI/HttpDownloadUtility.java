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
     * GETs fileURL and writes the body to exactly filePath, replacing that file. Any answer but
     * HTTP 200 throws an IOException and leaves the file as it was.
     */
    public static void downloadFile(String fileURL, String filePath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download of " + fileURL + " failed: HTTP " + responseCode);
            }

            File file = new File(filePath);
            File part = new File(filePath + ".part");
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            }
            if (!part.renameTo(file)) {
                file.delete();
                if (!part.renameTo(file)) {
                    part.delete();
                    throw new IOException("Cannot write " + filePath);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

}
