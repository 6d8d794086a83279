/*
 * Saves an object to a file with Java serialization and loads it back, logging how long each
 * takes. Writing creates missing parent directories, replaces the file and writes one object.
 * Reading returns that object, or null. Both directions catch every exception and log it, so
 * callers learn of a failure only from the logs or from a null result. The String overloads just
 * wrap the path in a File.
 */
package com.misatix.displayinfo.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化工具类<br>
 * 借助序列化和反序列化实现数据的持久化
 *
 */
public class SerializableUtil {

    private static final String TAG = "SerializableUtil";

    /**
     * 将实现了Serializable接口的类序列化到磁盘文件中
     *
     * @param pathname 全路径文件名
     * @param object   待序列化的实例
     */
    public static void serializeObjectToDisk(String pathname, Object object) {
        serializeObjectToDisk(new File(pathname), object);
    }

    /**
     * 将实现了Serializable接口的类序列化到磁盘文件中
     *
     * @param file   文件实例
     * @param object 待序列化的实例
     */
    public static void serializeObjectToDisk(File file, Object object) {
        try {
            // 记录序列化起始时间
            long startMills = System.currentTimeMillis();

            // A file without a parent directory gives a null parent, and the resulting
            // NullPointerException from new File(null) is caught and logged below.
            File parentFile = new File(file.getParent());
            // A failed mkdirs is only logged. createNewFile then throws IOException, which reaches
            // the catch block.
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                LogUtil.e(TAG, String.format("文件%s创建失败", parentFile.getPath()));
            }

            // 如果文件已经存在，则删除文件
            FileUtils.deleteFile(file);
            // 创建新的文件
            if (file.createNewFile()) {
                // Exactly one object is written per file, matching the single readObject call in
                // deserializeObjectFromDisk.
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                        new FileOutputStream(file));
                try {
                    // An object that does not implement Serializable throws
                    // NotSerializableException here, which is logged by the outer catch.
                    objectOutputStream.writeObject(object);

                    // 序列化完成，计算耗时
                    LogUtil.i(TAG, String.format("serializableObjectToDisk()序列化完成，耗时：%s ms",
                            (System.currentTimeMillis() - startMills)));
                } finally {
                    objectOutputStream.close();
                }
            } else {
                LogUtil.e(TAG, "serializableObjectToDisk()序列化失败，无法创建文件。");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "serializableObjectToDisk()序列化失败", e);
        }
    }

    /**
     * 将实现了Serializable接口的类反序列化
     *
     * @param pathname 存储本地实例的文件全目录文件名
     * @return 反序列化后的对象实例
     */
    public static Object deserializeObjectFromDisk(String pathname) {
        return deserializeObjectFromDisk(new File(pathname));
    }

    /**
     * 将实现了Serializable接口的类反序列化
     *
     * @param file 存储本地实例的文件
     * @return 反序列化后的对象实例
     */
    public static Object deserializeObjectFromDisk(File file) {
        Object object = null;
        // A missing file returns null without logging anything.
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                // 记录序列化起始时间
                long startMills = System.currentTimeMillis();

                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);

                // The caller must cast the result to the type that was written. Corrupt data or an
                // unknown class throws here and gives null.
                object = objectInputStream.readObject();

                // 反序列化完成，计算耗时
                LogUtil.i(TAG, String.format("deserializeObjectFromDisk()反序列化完成，耗时：%s ms",
                        (System.currentTimeMillis() - startMills)));
            } catch (Exception e) {
                LogUtil.i(TAG, "deserializeObjectFromDisk()反序列化失败", e);
                LogUtil.e(TAG, "deserializeObjectFromDisk()反序列化失败", e);
                object = null;
            } finally {
                // Closing the file stream releases the file handle.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "deserializeObjectFromDisk()", e);
                    }
                }
            }
        }
        return object;
    }
}
