package com.quadara.elnolin.android.entity;

import java.io.File;

import retrofit.mime.TypedFile;

/**
 * An image file sent as one part of a multipart post.
 */
public class TypedMedia extends TypedFile {
    public TypedMedia(String mimeType, File file) {
        super(mimeType, file);
    }
}
