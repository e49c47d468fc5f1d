package com.wellevia.global.core.utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Objects kept as JSON files: written on the caller's thread, so a load after a save finds it; read on the
 * caller's thread or on the io thread with the result delivered on the main thread.
 */
public class AsyncCallbacks {
    private static final Gson GSON = new Gson();

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFail(Throwable throwable);
    }

    /** Writes the object; a failure is only printed. */
    public static void write(File file, Object value) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new FileWriter(file)) {
            GSON.toJson(value, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads in the background; a missing or unreadable file reaches onFail. */
    public static <T> void read(File file, Type type, ResultCallback<T> callback) {
        Single.<T>fromCallable(() -> {
            try (Reader reader = new FileReader(file)) {
                T value = GSON.fromJson(reader, type);
                if (value == null) {
                    throw new java.io.IOException(file + " is empty");
                }
                return value;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, callback::onFail);
    }

    /** Reads on the caller's thread; null when the file is missing or unreadable. */
    public static <T> T read(File file, Class<T> type) {
        try (Reader reader = new FileReader(file)) {
            return GSON.fromJson(reader, type);
        } catch (Exception e) {
            return null;
        }
    }
}
