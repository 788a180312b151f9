package com.evlalix.fotocollage.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test host only: with native graphics, Robolectric's BitmapFactory.decodeFile closes its file
 * through a FileDescriptor interceptor that needs --add-opens java.base/java.io. Decodes the file
 * through decodeStream, as decodeFile itself does.
 */
@Implements(value = BitmapFactory.class, callNativeMethodsByDefault = true)
public class DecodeFileShadow extends ShadowNativeBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        try (InputStream in = new FileInputStream(pathName)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
