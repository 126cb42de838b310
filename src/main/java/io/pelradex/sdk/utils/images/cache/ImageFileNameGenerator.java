package io.pelradex.sdk.utils.images.cache;

import android.net.Uri;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

public class ImageFileNameGenerator implements FileNameGenerator {

    private static final String HASH_ALGORITHM = "MD5";
    private static final int RADIX = 10+26;

    public ImageFileNameGenerator() {
    }

    //The file name is the MD5 hash of the url in base 36, followed by the url's extension
    @Override
    public String generate(String imageUri) {
        // Uses the platform default charset for the URL bytes, so the same URL always maps to the
        // same name on one device.
        byte[] md5 = getMD5(imageUri.getBytes());
        // abs() keeps the base-36 string free of a leading minus sign, since MD5 bytes often read
        // as a negative number.
        BigInteger bi = new BigInteger(md5).abs();
        String extension = "";
        // Only the last segment of the url's path gives the extension, not its host or query.
        String lastSegment = Uri.parse(imageUri).getLastPathSegment();
        if(lastSegment != null && lastSegment.contains(".")) {
            extension = lastSegment.substring(lastSegment.lastIndexOf(".")); // e.g. ".png"
        }
        return bi.toString(RADIX) + extension;
    }

    private byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }
}
