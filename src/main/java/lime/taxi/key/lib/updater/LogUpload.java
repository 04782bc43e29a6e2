/*
 * Zips the logger's current file into a temporary file beside it and posts that zip to the
 * configured upload URL. On HTTP 200 it closes the logger and deletes the log. The log entry and
 * the uploaded file share one name, built from the phone, the account name and the current
 * millisecond time. sendLog only reports success or failure, and startUpload decides what to
 * delete.
 */
package lime.taxi.key.lib.updater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lime.taxi.key.lib.R;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.service.Session;
import lime.taxi.key.lib.utils.LimeLogger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.osmdroid.tileprovider.util.StreamUtils;

public class LogUpload {

    LimeLogger logger;
    Session session;

    public LogUpload(){
        logger = LimeLogger.getLog();
        session = Session.getInstance();
    }

    public void startUpload(){

        BufferedInputStream bis = null;
        ZipOutputStream zos = null;
        try {
            logger.Log(true, "try startUpload");
            String logFileName = logger.getFileName();
            String tmpZipFileName=logger.getFileName()+".tmp";
            File logFile = new File(logFileName);
            File tmpFile = new File(tmpZipFileName);
            if (tmpFile.exists()) tmpFile.delete();

            // The name has the form phone_account_millis. The entry inside the zip gets .log
            // appended, and the upload name gets .zip.
            String zipName = session.getSettings().getAuthRec().getPhone()+"_"+session.getSettings().getAccountName()+"_"+ Calendar.getInstance().getTimeInMillis();
            logger.Log(true,"zipName="+zipName);
            zos = new ZipOutputStream(
                        new BufferedOutputStream(new FileOutputStream(tmpFile)));
            zos.putNextEntry(new ZipEntry(zipName+".log"));

            logger.Log(true,"start write");
            // The name is URL-encoded because the account name can hold characters not allowed in
            // a query string.
            String url= ClientApplication.getInstance().getResources().getString(R.string.config_app_serverurl_uploadlog)+"?filename="+URLEncoder.encode(zipName+".zip", "UTF-8");
            logger.Log(true,"send to url="+url);
            bis = new BufferedInputStream(new FileInputStream(logFile));
            byte[] br=new byte[1024];
            int bytesRead;
            // The log is copied into the single zip entry in 1 KB chunks until read returns -1.
            while ((bytesRead=bis.read(br)) != -1) {
                zos.write(br, 0, bytesRead);
            }
            // The zip must be closed before sending, because closing writes its central directory;
            // sending earlier would upload an incomplete archive.
            bis.close();
            zos.flush();
            zos.close();
            if (sendLog(url, tmpFile)){
                logger.Log(true,"sended");
                // The logger is closed before its file is deleted, so the delete does not happen
                // while the logger still has the file open for writing.
                logger.close();
                logFile.delete();
            }
            // The temporary zip is removed whether or not the send worked. If zipping throws, this
            // step is skipped and the leftover file is deleted at the start of the next run.
            tmpFile.delete();
        }
        catch(Exception e){
            logger.LogExeption(false,"ошибка при отправке лога",e);
        }
        finally {
            // Both streams are closed also when reading the log or writing the zip throws.
            StreamUtils.closeStream(bis);
            StreamUtils.closeStream(zos);
        }

    }
    /**
     * Returns true only for status 200; any other status or any exception leaves it false.
     */
    private boolean sendLog(String url, File file)
    {

        boolean ret=false;
        HttpClient httpClient = new DefaultHttpClient();
        BufferedInputStream bis = null;
        try {
            HttpPost httpPost = new HttpPost(url);

            bis = new BufferedInputStream(new FileInputStream(file));
            InputStreamEntity reqEntity = new InputStreamEntity(
                    bis, -1);
            reqEntity.setContentType("binary/octet-stream");
            reqEntity.setChunked(false);
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost);
            bis.close();
            // The request body is streamed during execute, so the file can be closed once the
            // response arrives.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) ret = true;
            else {
                logger.verbose("Ошибка при отправке лога. ResponseStatus" + response.getStatusLine().toString());
            }
        }
        catch(Exception e){
            logger.LogExeption(false,"Ошибка при отправке лога!",e);
        }
        finally {
            // The file is closed also when the request throws; the shutdown releases the
            // connection, read or not.
            StreamUtils.closeStream(bis);
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }
}
