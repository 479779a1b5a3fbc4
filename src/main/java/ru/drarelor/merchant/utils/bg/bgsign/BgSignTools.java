/*
 * Stores signature images as files and finds them again for background upload, and starts the
 * upload service when there is something to send. saveFile writes the raw signature bytes under
 * the app's files directory. It names each file by passing the hash and the request text to
 * Cryptography.encrypt. getRequest passes a file name and the same hash to Cryptography.decrypt
 * and maps the result back to a request object. The files in that directory, counted recursively,
 * decide whether BgSignService is started.
 */
package ru.drarelor.merchant.utils.bg.bgsign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ru.drarelor.merchant.business.Network;
import ru.drarelor.merchant.business.connector.JsonMapper;
import ru.drarelor.merchant.business.domain.RequestBase;
import ru.drarelor.merchant.business.domain.bill.SignRequest;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Cryptography;
import ru.drarelor.merchant.utils.ServiceTools;
import ru.drarelor.merchant.utils.scheduler.CheckNonSignedPayment;

public class BgSignTools {

    /**
     * Метод запускает фоновую отправку на сервер сохраненных локально подписей,
     * если телефон подключен к сети и есть что отправлять
     */
    public static void startSendSignature(Context context) {
        // All three conditions must hold. With no network, an unavailable service, or zero stored
        // files, nothing is started.
        if (Network.networkIsAvailable(context) &&
                ServiceTools.isServiceAvailable(context, BgSignService.class) &&
                getCountSign(context) != 0) {
            // Avoids a second start while a running instance is still uploading.
            if (!ServiceTools.isRunningService(BgSignService.class.getName(), context)) {
                Logger.log("starting BgSignService");
                context.startService(new Intent(context, BgSignService.class));
            } else {
                Logger.log("BgSignService is already started");
            }
        }
    }

    public static void startCheckCanceledPayment(Activity context) {
        Logger.log("BgSignTools.startCheckCanceledPayment "  + context.getClass().getName());
        CheckNonSignedPayment.getInstance().start(context);
    }

    /**
     * The directory is the app's files directory plus a subfolder named after the package, for
     * example files/<package name>.
     */
    public static String getSignPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName();
    }

    public static File saveFile(Context context, SignRequest request, String hash) {
        // The file content is request.Sign. The name comes from generateFileName, so it is null
        // when encryption fails.
        return save(getSignPath(context), generateFileName(hash, request.toString()), request.Sign);
    }

    /**
     * Returns the new file, or null on any failure. Failures include a directory that cannot be
     * made, a file that already exists, or an exception, and each one is only logged.
     */
    private static File save(String filePath, String fileName, byte[] file) {
        try {
            File signDir = new File(filePath);
            boolean success = true;
            if (!signDir.exists()) {
                // mkdir creates only the last level, so the files directory itself must already
                // exist.
                success = signDir.mkdir();
            }
            if (success) {
                String fullFileName = signDir + "/" + fileName;
                Logger.log("FullFileName: " + fullFileName);
                File newFile = new File(fullFileName);
                // createNewFile returns false for an existing name, so a stored signature is never
                // overwritten. The method then returns null.
                if (newFile.createNewFile())
                {
                    FileOutputStream fOut = new FileOutputStream(newFile);
                    BufferedOutputStream myOutWriter = new BufferedOutputStream(fOut);
                    try {
                        myOutWriter.write(file, 0, file.length);
                    } finally {
                        myOutWriter.close();
                        fOut.close();
                    }
                    Logger.log("File saved on " + signDir);
                    return newFile;
                } else {
                    Logger.log("Cannot create file " + fullFileName);
                }
            } else {
                Logger.log("Cannot create directory " + filePath);
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return null;
    }

    public static ArrayList<File> getFiles(File f, String ext) {
        ArrayList<File> inFiles = new ArrayList<File>();
        // listFiles returns null for a missing path or a non-directory, so an empty list comes
        // back instead.
        File[] files = f.listFiles();

        if (files == null)
            return inFiles;

        for (File file : files) {
            if (file.isDirectory()) {
                // Descends into subdirectories, so files at any depth are included.
                inFiles.addAll(getFiles(file, ext));
            } else {
                // A null ext accepts every file name, as getFiles(Context) relies on.
                if (ext == null || file.getName().endsWith(ext)) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    public static ArrayList<File> getFiles(Context context) {
        return getFiles(new File(getSignPath(context)), null);
    }

    public static int getCountSign(Context context) {
        // Counts every file under the signature path, whatever its name or extension.
        return getFiles(context).size();
    }

    public static String generateFileName(String hash, String line) {
        String res = null;
        try {
            res = Cryptography.encrypt(hash, line);
        } catch (Exception e) {
            Logger.log("Cannot generateFileName error: " + e.getMessage());
        }
        // Null when encryption throws. The error is only logged.
        return res;
    }

    /**
     * Returns null if decryption throws. If decryption works but JSON mapping fails, the empty
     * instance from newInstance is returned instead. If newInstance itself throws, the result is
     * null.
     */
    public static RequestBase getRequest(String hash, String fileName, Class<? extends RequestBase> requestClass) {
        RequestBase resObj = null;
        try {
            String res = Cryptography.decrypt(hash, fileName);
            try {
                resObj = requestClass.newInstance();
                resObj = JsonMapper.getInstance().mapper.readValue(res, requestClass);
            } catch (Exception e) {
                Logger.log("Error read json object: " + e.getMessage());
            }

        } catch (Exception e) {
            Logger.log("Error getRequest: " + e.getMessage());
        }
        return resObj;
    }

    /**
     * Loads the no_sign.png asset in 1024-byte chunks and decodes it. It returns null on an
     * IOException, or when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getEmptyBitmap(Context context) {
        Bitmap bmp = null;
        try {
            InputStream inputStream = context.getAssets().open("no_sign.png");
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            inputStream.close();
            byte[] bitmapdata = byteBuffer.toByteArray();
            bmp = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        } catch (IOException ex) {
            Logger.log("cannot load assets image: " + ex.getMessage());
        }
        return bmp;
    }

}
