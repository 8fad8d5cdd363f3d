/*
 * Deep-copies a Serializable object graph by writing it to an in-memory byte array and reading it
 * back.
 */
package cn.valririo.www.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 通过序列化做深拷贝。
 */
public class ObjectCopyUtil {
    /**
     * 返回 source 的深拷贝；无法序列化时返回 null。
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T source) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The writer is closed before toByteArray is called, which flushes its buffered block
            // data; reading earlier could see a cut-off stream.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(source);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            // A NotSerializableException from any object in the graph is an IOException, so it
            // also ends here.
            return null;
        }
    }
}
