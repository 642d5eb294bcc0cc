/*
 * Makes a deep copy by serializing the object into an in-memory byte array and reading a new
 * object back, so the copy shares no references with the input.
 */
package io.galvafen.library.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 深拷贝工具: 通过 Java 序列化复制对象, 对象及其字段都必须可序列化
 */
public class CloneUtil {

    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // The stream is closed before toByteArray so its buffered data is flushed into the
            // bytes.
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException e) {
            // A field that cannot be serialized ends up here as an IOException and is rethrown
            // unchecked.
            throw new RuntimeException("clone failed: " + obj, e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("clone failed: " + obj, e);
        }
    }
}
